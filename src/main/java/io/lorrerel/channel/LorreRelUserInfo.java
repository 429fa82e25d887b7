/*
 * Holds a channel user's profile, read-only after construction, which a channel hands to the game
 * through LorreRelListener.onSuccess. In the Naver tests the name equals the id.
 */
package io.lorrerel.channel;

/** A channel's user profile. */
public class LorreRelUserInfo {
    private final String id;
    private final String name;
    private final String photoUrl;
    private final String email;
    private final String phone;

    /**
     * No argument is checked, so a null field passes straight through to its getter.
     */
    public LorreRelUserInfo(String id, String name, String photoUrl, String email, String phone) {
        this.id = id;
        this.name = name;
        this.photoUrl = photoUrl;
        this.email = email;
        this.phone = phone;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
