/*
 * Builds three cascading wheels from parsed JSON. The constructor loads the province list, fills
 * the province wheel and runs updateCities, which fills the city wheel and calls updateAreas for
 * the district wheel. Selection callbacks rerun the cascade from the wheel that changed;
 * selections on the district wheel trigger nothing. getProvince and getCity read the wheels'
 * current positions, so they always match the shown lists.
 */
package com.norvorix.ecg.base.view.wheelcity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.gson.Gson;
import com.norvorix.ecg.R;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Province / city / district wheels fed from res/raw/areas.json; the city wheel follows the
 * province and the district wheel the city.
 */
public class WheelAreaPicker extends LinearLayout implements WheelPicker.OnItemSelectedListener {

    /**
     * Field names must match the JSON keys, because Gson fills fields by name.
     */
    static class Province {
        String name;
        List<City> city;
    }

    static class City {
        String name;
        List<String> area;
    }

    private final List<Province> provinces;
    private final WheelPicker provincePicker;
    private final WheelPicker cityPicker;
    private final WheelPicker areaPicker;

    public WheelAreaPicker(Context context) {
        this(context, null);
    }

    public WheelAreaPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The raw file must be a JSON array of provinces, each with a city list whose entries may
        // carry an area list.
        Province[] data = new Gson().fromJson(new InputStreamReader(getResources().openRawResource(R.raw.areas), StandardCharsets.UTF_8), Province[].class);
        provinces = Arrays.asList(data);
        provincePicker = addWheel();
        cityPicker = addWheel();
        areaPicker = addWheel();
        List<String> names = new ArrayList<>();
        for (Province p : provinces) {
            names.add(p.name);
        }
        provincePicker.setData(names);
        // Fills city and district wheels for the province wheel's starting position.
        updateCities();
    }

    /**
     * Each wheel gets weight 1 on a zero width, so the three share the width equally; call order
     * sets their left-to-right order.
     */
    private WheelPicker addWheel() {
        WheelPicker picker = new WheelPicker(getContext());
        picker.setOnItemSelectedListener(this);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    private void updateCities() {
        List<String> names = new ArrayList<>();
        for (City c : currentProvince().city) {
            names.add(c.name);
        }
        cityPicker.setData(names);
        // Resets to the first city so that currentCity indexes within the newly set list.
        cityPicker.setSelectedItemPosition(0);
        updateAreas();
    }

    private void updateAreas() {
        List<String> areas = currentCity().area;
        // A city with no area list gets an empty district wheel instead of a null list.
        areaPicker.setData(areas == null ? new ArrayList<String>() : areas);
        areaPicker.setSelectedItemPosition(0);
    }

    private Province currentProvince() {
        return provinces.get(provincePicker.getCurrentItemPosition());
    }

    private City currentCity() {
        return currentProvince().city.get(cityPicker.getCurrentItemPosition());
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // Compares wheel identity, so only province and city changes rebuild lists below them.
        if (picker == provincePicker) {
            updateCities();
        } else if (picker == cityPicker) {
            updateAreas();
        }
    }

    /** Shows only province and city. */
    public void hideArea() {
        areaPicker.setVisibility(GONE);
    }

    public String getProvince() {
        return currentProvince().name;
    }

    public String getCity() {
        return currentCity().name;
    }
}
