package androidx.databinding;

/**
 * The component interface the data binding compiler generates for each app: one getter per binding
 * adapter class whose adapters are instance methods. No adapter of this app or of the adapters
 * library is one, so it has no getters.
 */
public interface DataBindingComponent {
}
