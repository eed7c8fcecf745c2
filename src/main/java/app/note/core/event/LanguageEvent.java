package app.note.core.event;

/**
 * Posted when the app language is changed.
 */
public class LanguageEvent {
}
