// Stand-in for the Firebase base class the project's AppInviteSdk extends (a cloud SDK, not served here): holds a name.
package com.google.firebase;

public class NamedBase {

    private final String name;

    public NamedBase(String name) {
        this.name = name;
    }
}
