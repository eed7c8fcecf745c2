/*
 * Pairs two ImageEntity values: src is stored as first and dst as second, both public and mutable.
 */
package app.events;

import com.prisario.richeditorlibrary.editor.entity.ImageEntity;

public class ImagePair {

    public ImagePair(ImageEntity src, ImageEntity dst) {
        this.first = src;
        this.second = dst;
    }

    public ImageEntity first;
    public ImageEntity second;
}
