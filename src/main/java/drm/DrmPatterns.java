/*
 * Resource ids take 1 to 128 letters, digits, underscores, dots or hyphens; safe names start with
 * a letter, underscore or dollar and run to 64 characters.
 */
package drm;

// Validation patterns for identifiers.
public abstract class DrmPatterns {
    public static final kotlin.text.Regex RESOURCE_ID_PATTERN = new kotlin.text.Regex("[A-Za-z0-9_.-]{1,128}");
    public static final kotlin.text.Regex SAFE_NAME_PATTERN = new kotlin.text.Regex("[A-Za-z_$][A-Za-z0-9_$]{0,63}");
}
