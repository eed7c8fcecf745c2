package download;

/**
 * Maps a resource key to the URL it is downloaded from.
 */
public interface DoodleUrlSource {

    String fetchUrl(String key);
}
