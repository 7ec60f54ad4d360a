package androidx.databinding;

/**
 * The app-level component interface. The app declares no instance binding adapters, so it has no
 * members.
 */
public interface DataBindingComponent {
}
