/*
 * Contract for attaching a lifecycle-aware view model through bind and detaching it through
 * unbind.
 */
package app.arch.binding

interface ViewModelBinder<VM : ViewModelLifecycle> {

  fun bind(vm: VM)
  fun unbind()

}
