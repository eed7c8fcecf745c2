package download;

/**
 * Maps a resource key to the local file it is downloaded to.
 */
public interface DoodleKeySource {

    String computeKey(String key);
}
