package androidx.databinding;

/** Stands in for the interface the data binding compiler generates; the runtime AAR only references it. */
public interface DataBindingComponent {
}
