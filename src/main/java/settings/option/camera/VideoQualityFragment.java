/*
 * Option screen for the stream quality setting, with its title and description from string
 * resources, a screen name and the option row labels.
 */
package settings.option.camera;

import app.drawable.StringResources;
import settings.option.OptionItemFragment;
import app.camera.settings.SensitivityLevel;
import app.camera.settings.StreamQualitySetting;

public class VideoQualityFragment extends OptionItemFragment {
  @Override
  protected String getDescription() {
    return getString(StringResources.devicesettings_stream_quality_description);
  }

  @Override
  protected String getTitle() {
    return getString(StringResources.devicesettings_stream_quality_title);
  }

  @Override
  public String formatOption(int i) {
    StreamQualitySetting setting = (StreamQualitySetting) item;
    // Options are read as SensitivityLevel values, and their labels follow "Video Quality "; any
    // other element type throws ClassCastException.
    return String.format("Video Quality %s", ((SensitivityLevel)setting.getOptions()[i]).getLabel());
  }

  @Override
  public String getScreenName() {
    return "Cam Settings - Video Quality";
  }
}
