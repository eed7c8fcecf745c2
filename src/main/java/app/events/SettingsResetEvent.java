package app.events;

/**
 * Posted on EventBus when the settings were reset to their defaults.
 */
public class SettingsResetEvent {
}
