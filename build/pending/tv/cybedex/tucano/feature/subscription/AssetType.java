// Build scaffold, not a stand-in: the kind of content offers are shown for, missing from the tree
// (the sign-up screens' work writes it); the VOD lists only hand it on. Delete this file when the
// real class joins the build; javac then reports the duplicate.
package tv.cybedex.tucano.feature.subscription;

public enum AssetType {
}
