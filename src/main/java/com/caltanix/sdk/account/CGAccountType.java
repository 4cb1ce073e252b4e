/*
 * Account types the SDK knows. Each is tagged with a group and, for social types, the platform
 * code that sessions and SocialSignIn use.
 */
package com.caltanix.sdk.account;

public enum CGAccountType {
    Express(Group.Express, null),
    Facebook(Group.Social, "fb"),
    Google(Group.Social, "google");

    public enum Group {
        Express,
        Social
    }

    private final Group group;
    private final String socialPlatform;

    CGAccountType(Group group, String socialPlatform) {
        this.group = group;
        this.socialPlatform = socialPlatform;
    }

    public Group getGroup() {
        return group;
    }

    public String getSocialPlatform() {
        return socialPlatform;
    }

    /**
     * Returns the constant name, such as "Facebook", and never the platform code.
     */
    public String getSocialType() {
        return name();
    }

    /**
     * The constant whose name or social platform equals s, ignoring case, else null.
     */
    public static CGAccountType fromString(String s) {
        // Scans in declaration order and returns the first match. "FB", "google" and "express" all
        // match, while null matches nothing because equalsIgnoreCase(null) is false.
        for (CGAccountType type : values()) {
            if (type.name().equalsIgnoreCase(s) || type.socialPlatform != null && type.socialPlatform.equalsIgnoreCase(s)) {
                return type;
            }
        }
        return null;
    }
}
