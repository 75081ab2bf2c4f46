// Stand-in for androidx.databinding's DataBindingComponent (databinding-runtime, which no
// registry here serves): the component handed to binders; the app defines no binding adapters.
package androidx.databinding;

public interface DataBindingComponent {
}
