/*
 * Ties a fragment's lifecycle to a view model and a view binder. The view model is created on
 * attach and cleared on detach, while a binder is created and bound after the layout is inflated
 * and unbound when the view is destroyed. Resume and pause send start and stop to the view model.
 */
package app.drawable

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.arch.binding.ViewModelBinder
import app.arch.binding.ViewModelLifecycle
import com.dordanix.frogcam.base.BaseFragment

/**
 * Fragment base class for all fragments connected to an MVVM design.
 * Implement [layoutId], [createViewModel] and [createView] and you're done!
 */

abstract class MvvmFragment<VM : ViewModelLifecycle, V : ViewModelBinder<VM>> : BaseFragment() {

    /**
     * Null before onAttach and after onDetach, so subclass code must handle null.
     */
    protected var viewModel: VM? = null
        private set

    private var viewImpl: V? = null

    abstract val layoutId: Int

    abstract fun createViewModel(): VM

    abstract fun createView(): V

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel = createViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onDestroyView() {
        viewImpl?.unbind()
        viewImpl = null
        super.onDestroyView()
    }

    override fun onDetach() {
        viewModel = null
        super.onDetach()
    }

    override fun onPause() {
        viewModel?.onStop()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        viewModel?.onStart()
    }

    override fun onViewCreated(container: View, savedInstanceState: Bundle?) {
        super.onViewCreated(container, savedInstanceState)
        val view = createView()
        // Without a view model, binding is skipped and viewImpl stays null, so onDestroyView has
        // nothing to unbind.
        view.bind(viewModel ?: return)
        viewImpl = view
    }
}
