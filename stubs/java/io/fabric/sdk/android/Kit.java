// Stand-in for Fabric's Kit (a cloud service SDK, not served here): the type of the kits Fabric.with takes.
package io.fabric.sdk.android;

/**
 * Empty; Fabric's Kit declares getIdentifier, getVersion and doInBackground.
 */
public abstract class Kit {
}
