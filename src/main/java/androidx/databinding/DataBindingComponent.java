package androidx.databinding;

/**
 * What the data binding compiler generates for the app: the component that hands instance binding
 * adapters to the bindings. Every @BindingAdapter of the app is a top-level (static) function, so it
 * has no getters.
 */
public interface DataBindingComponent {
}
