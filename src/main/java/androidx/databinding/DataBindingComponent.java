package androidx.databinding;

/**
 * The data-binding compiler's generated component. The app's binding adapters are all static, so
 * it has no getters.
 */
public interface DataBindingComponent {
}
