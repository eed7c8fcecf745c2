/*
 * Identifies an image by width, height and level so it can serve as a hash map or set key. equals
 * and hashCode use only those three ints; flag is mutable and left out of both, so changing it
 * never alters a key's equality or hash.
 */
package image.export;

public class ImageKey {
    private int width;
    private int height;
    private int level;
    private boolean flag;

    public ImageKey(int width, int height, int level) {
        this.width = width;
        this.height = height;
        this.level = level;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ImageKey imageKey = (ImageKey) obj;
        if (width != imageKey.width) {
            return false;
        }
        if (height != imageKey.height) {
            return false;
        }
        return level == imageKey.level;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash: width 2, height 3, level 4 give (2*31+3)*31+4 = 2019.
        int result = width;
        result = 31 * result + height;
        result = 31 * result + level;
        return result;
    }
}
