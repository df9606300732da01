// Stand-in for the app framework's marker of screens that hold an action bar (androidx.arch, not
// AndroidX).
package androidx.arch.app.components.proto;

public interface ActionBarContainer {
}
