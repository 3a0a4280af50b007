package com.dordanix.frogcam.authentication.countries;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.arch.binding.optional.DataStreams;
import app.device.api.Country;
import app.device.api.DeviceKind;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import app.features.countries.GetCountriesUseCase;

import io.reactivex.disposables.CompositeDisposable;

import com.dordanix.frogcam.R;
import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.dialog.CloudExceptionDialogBuilder;

/**
 * The country picker of the registration: the countries of the brand's markets; a tap selects one.
 */
public class CountriesFragment extends BaseFragment {

    public interface CountriesListener {
        void onCountrySelected(Country country);

        void onCountriesCancelled();
    }

    private static final String COUNTRY_KEY = CountriesFragment.class.getCanonicalName() + ".country";

    private CountriesListener listener = null;
    private ListView countriesList = null;
    private Country[] countries = new Country[0];
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static CountriesFragment newInstance(Country country) {
        CountriesFragment fragment = new CountriesFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(COUNTRY_KEY, country);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (CountriesListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.countries_fragment, container, false);
        countriesList = view.findViewById(ViewIds.countries_list);
        countriesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        countriesList.setOnItemClickListener((parent, item, position, id) -> listener.onCountrySelected(countries[position]));
        loadCountries();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().setTitle(StringResources.countries_title);
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "Countries";
    }

    private void loadCountries() {
        GetCountriesUseCase getCountries = org.koin.java.standalone.KoinJavaComponent.get(GetCountriesUseCase.class);
        DataStreams schedulers = org.koin.java.standalone.KoinJavaComponent.get(DataStreams.class);
        DeviceKind[] markets = FrogCamApplication.getInstance().getShopConfig().getCountries().toArray(new DeviceKind[0]);
        disposables.add(getCountries.get(markets)
                .subscribeOn(schedulers.getIo())
                .observeOn(schedulers.getMainThread())
                .subscribe(this::showCountries, error -> new CloudExceptionDialogBuilder(error, getContext())
                        .setTitle(getString(StringResources.countries_loading_alert_title))
                        .setMessage(getString(StringResources.countries_loading_alert_message))
                        .setContinueLabel(getString(StringResources.countries_loading_retry))
                        .setContinueAction(this::loadCountries)
                        .setAbortLabel(getString(StringResources.countries_loading_abort))
                        .setAbortAction(() -> listener.onCountriesCancelled())
                        .build().show(getParentFragmentManager(), null)));
    }

    private void showCountries(Country[] loaded) {
        countries = loaded;
        String[] names = new String[loaded.length];
        Country selected = (Country) requireArguments().getSerializable(COUNTRY_KEY);
        for (int i = 0; i < loaded.length; i++) {
            names[i] = loaded[i].getName();
        }
        countriesList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < loaded.length; i++) {
            if (selected != null && loaded[i].getCode().equals(selected.getCode())) {
                countriesList.setItemChecked(i, true);
            }
        }
    }
}
