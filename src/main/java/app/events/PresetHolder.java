/*
 * Mutable wrapper that carries one EmojiPreset in a public field.
 */
package app.events;

import com.prisario.richeditorlibrary.model.emoji.EmojiPreset;

public class PresetHolder {
    public PresetHolder(EmojiPreset preset) {
        this.preset = preset;
    }

    public EmojiPreset preset;
}
