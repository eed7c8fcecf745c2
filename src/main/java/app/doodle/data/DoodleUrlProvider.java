/*
 * Resolves a doodle resource name to its download path by delegating to the EncryptedPathProvider
 * singleton.
 */
package app.doodle.data;

import download.DoodleUrlSource;

import notes.resource.EncryptedPathProvider;

public class DoodleUrlProvider implements DoodleUrlSource {
    @Override
    public String fetchUrl(String str) {
        return EncryptedPathProvider.getInstance().getDoodlePath(str);
    }
}
