/*
 * Declares the recorder screen's Koin definitions, all as factories, so each lookup runs its
 * builder again. The view and the view model need parameters from the caller: a View for the
 * first, and a fragment then a navigator, in that order, for the second. Other dependencies, such
 * as use cases and the scheduler provider, come from the same module.
 */
package app.di.modules

import android.view.View
import androidx.lifecycle.ViewModelProviders
import app.drawable.FrogCamApplication
import com.dordanix.frogcam.base.BaseFragment
import com.dordanix.frogcam.streaming.recorder.LanvarelAudioVideoRecorder
import com.dordanix.frogcam.streaming.recorder.PingRecordDeviceUseCaseImpl
import com.dordanix.frogcam.streaming.recorder.RecordView
import com.dordanix.frogcam.streaming.recorder.RecordViewImpl
import com.dordanix.frogcam.streaming.recorder.RecordViewModel
import com.dordanix.frogcam.streaming.recorder.RecordViewModelImpl
import com.dordanix.frogcam.streaming.recorder.preview.PreviewRecorderScreen
import feature.streaming.recorder.PingRecordDeviceUseCase
import com.evvoto.businesslogic.features.streaming.recorder.RecordNavigator as RecorderListener
import org.koin.dsl.context.ModuleDefinition
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind

internal object StreamingModuleDefinition : Function1<ModuleDefinition, Unit> {
    override fun invoke(module: ModuleDefinition) {
        module.definitions.add(BeanDefinition<RecordView>("", RecordView::class, kind = Kind.Factory, definition = { (view: View) -> RecordViewImpl(view, module.get(), module.get()) }))
        // The view model comes from the fragment's ViewModelProvider, so repeated lookups for one
        // fragment return the same retained instance. The setters below then overwrite its
        // navigator, context and use cases each time. requireContext throws if the fragment is not
        // attached.
        module.definitions.add(BeanDefinition<RecordViewModel>("", RecordViewModel::class, kind = Kind.Factory, definition = { (fragment: BaseFragment, listener: RecorderListener) -> ViewModelProviders.of(fragment).get(RecordViewModelImpl::class.java).apply { this.setNavigator(listener) }.apply { this.setContext(fragment.requireContext()) }.apply { this.setGetCertificatesUseCase(module.get()) }.apply { this.setGetCurrentDeviceUseCase(module.get()) }.apply { this.setRegisterCurrentDeviceUseCase(module.get()) }.apply { this.setGetDeviceStreamsUseCase(module.get()) }.apply { this.setPingRecordDeviceUseCase(module.get()) } }))
        // The license key is read from the application instance on every lookup.
        module.definitions.add(BeanDefinition<PreviewRecorderScreen>("", PreviewRecorderScreen::class, kind = Kind.Factory, definition = { LanvarelAudioVideoRecorder(FrogCamApplication.getInstance().serviceKeys.getNanoStreamLicenseKey(), module.get()) }))
        module.definitions.add(BeanDefinition<PingRecordDeviceUseCase>("", PingRecordDeviceUseCase::class, kind = Kind.Factory, definition = { PingRecordDeviceUseCaseImpl(schedulerProvider = module.get()) }))
    }
}
