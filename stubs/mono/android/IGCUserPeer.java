// Stand-in for the managed runtime's peer interface: a Java object that keeps managed references.
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object reference);

    void monodroidClearReferences();
}
