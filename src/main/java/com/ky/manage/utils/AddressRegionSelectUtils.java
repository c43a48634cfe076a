/*
 * Lazy singleton offering two pickers. For regions, it loads and caches the province list from
 * assets and builds three NumberPickers whose lists cascade: a province change refills cities and
 * districts, and a city change refills districts. The selection comes back from an AlertDialog as
 * one comma-joined string. For times, a date dialog leads into a 24-hour time dialog, and the
 * combined moment is reported. Both return without showing anything when ActivityManagerUtil
 * reports the Activity destroyed.
 */
package com.ky.manage.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ky.manage.activityLifecycle.ActivityManagerUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 省市区选择与时间选择（系统控件实现）。
 * 省市区数据来自 assets/region.json：[{name, city: [{name, area: [区名]}]}]
 */
public class AddressRegionSelectUtils {

    private static final String REGION_ASSET_FILE = "region.json";

    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully built
     * instance.
     */
    private static volatile AddressRegionSelectUtils sInstance;

    /**
     * 已解析的省市区数据，首次选择时加载
     */
    private List<ProvinceBean> mProvinceList;

    private AddressRegionSelectUtils() {
    }

    public static AddressRegionSelectUtils getInstance() {
        if (sInstance == null) {
            synchronized (AddressRegionSelectUtils.class) {
                if (sInstance == null) {
                    sInstance = new AddressRegionSelectUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * 区域选择结果回调
     */
    public interface OnRegionSelect {
        /**
         * @param region 省,市,区 以英文逗号连接，如 "广东省,广州市,天河区"
         */
        void onSelect(String region);

        void onCancel();
    }

    /**
     * 时间选择结果回调
     */
    public interface OnTimeSelectListener {
        /**
         * @param date 选中的日期时间（秒为 0）
         * @param v    确认选择时的时间控件
         */
        void onTimeSelect(Date date, View v);
    }

    /**
     * 弹出省/市/区三列选择框，确定后回调 "省,市,区"；取消或返回键回调 onCancel
     */
    public void showRegionSelect(Activity activity, final OnRegionSelect listener) {
        // For a destroyed Activity no dialog is shown and the listener is not called at all.
        if (ActivityManagerUtil.getInstance().isActivityDestroy(activity)) {
            return;
        }
        // On first use the asset is read and parsed here, on the calling thread.
        final List<ProvinceBean> provinceList = getProvinceList(activity);
        // A failed or empty load shows a toast and reports onCancel, so the caller still gets a
        // callback.
        if (provinceList.isEmpty()) {
            ToastUtils.showRoundRectToast("区域数据加载失败");
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }

        final NumberPicker provincePicker = createPicker(activity);
        final NumberPicker cityPicker = createPicker(activity);
        final NumberPicker districtPicker = createPicker(activity);

        // The dialog opens on the first province, its first city and that city's districts.
        setPickerValues(provincePicker, getProvinceNames(provinceList));
        setPickerValues(cityPicker, getCityNames(provinceList.get(0)));
        setPickerValues(districtPicker, getDistrictNames(getCity(provinceList.get(0), 0)));

        // 切换省份：城市回到第一项，区县随之刷新
        provincePicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // Picker values are list indexes, because each picker shows its list in order from 0.
            ProvinceBean province = provinceList.get(newVal);
            setPickerValues(cityPicker, getCityNames(province));
            setPickerValues(districtPicker, getDistrictNames(getCity(province, 0)));
        });
        // 切换城市：刷新区县
        cityPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // The current province comes from the province picker, since this listener only
            // receives the city index.
            ProvinceBean province = provinceList.get(provincePicker.getValue());
            setPickerValues(districtPicker, getDistrictNames(getCity(province, newVal)));
        });

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        int padding = ScreenUtils.dp2px(12);
        content.setPadding(padding, padding, padding, padding);
        // Zero width with weight 1 gives the three columns equal widths.
        content.addView(provincePicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(cityPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(districtPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        new AlertDialog.Builder(activity)
                .setTitle("请选择区域")
                .setView(content)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (listener != null) {
                        // Built from the displayed values at the moment of confirmation.
                        listener.onSelect(joinRegion(provincePicker, cityPicker, districtPicker));
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(dialog -> {
                    // The back key or a touch outside cancels the dialog and lands here, reporting
                    // onCancel like the negative button.
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    /**
     * 先选日期再选时间（24小时制），选完回调所选时间
     */
    public void showTimePicker(final Activity activity, final OnTimeSelectListener listener) {
        if (ActivityManagerUtil.getInstance().isActivityDestroy(activity)) {
            return;
        }
        final Calendar now = Calendar.getInstance();
        // The picker's month is 0-based like Calendar.MONTH, so it goes into Calendar.set
        // unchanged.
        new DatePickerDialog(activity, (datePicker, year, month, dayOfMonth) -> {
            // The Activity may have closed while the date dialog was open, and in that case no
            // time dialog is shown.
            if (ActivityManagerUtil.getInstance().isActivityDestroy(activity)) {
                return;
            }
            new TimePickerDialog(activity, (timePicker, hourOfDay, minute) -> {
                Calendar selected = Calendar.getInstance();
                // clear() also zeroes the milliseconds, so only the picked fields plus second 0
                // remain.
                selected.clear();
                selected.set(year, month, dayOfMonth, hourOfDay, minute, 0);
                if (listener != null) {
                    listener.onTimeSelect(selected.getTime(), timePicker);
                }
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }

    private NumberPicker createPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // 只能滚动选择，不弹输入法
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The wheel stops at the first and last entries instead of wrapping around.
        picker.setWrapSelectorWheel(false);
        return picker;
    }

    /**
     * 换一组选项并选中第一项；先清空显示值，避免新范围与旧数组长度不符
     */
    private void setPickerValues(NumberPicker picker, List<String> values) {
        // An empty list becomes one blank entry so the range never ends below 0; joinRegion later
        // skips that blank, so a city without districts yields just province and city.
        String[] displayed = values.isEmpty() ? new String[]{""} : values.toArray(new String[0]);
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(displayed.length - 1);
        picker.setDisplayedValues(displayed);
        // Each refill selects the first entry.
        picker.setValue(0);
        // Set again after the range change, as the range setters can change the wrap state.
        picker.setWrapSelectorWheel(false);
    }

    private String joinRegion(NumberPicker... pickers) {
        StringBuilder sb = new StringBuilder();
        for (NumberPicker picker : pickers) {
            String[] displayed = picker.getDisplayedValues();
            // A picker without displayed values contributes an empty part, which is skipped.
            String value = displayed == null ? "" : displayed[picker.getValue()];
            if (value.isEmpty()) {
                continue;
            }
            // Commas go only between non-empty parts, so skipped pickers leave no empty slots.
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(value);
        }
        return sb.toString();
    }

    private List<String> getProvinceNames(List<ProvinceBean> provinceList) {
        List<String> names = new ArrayList<>();
        for (ProvinceBean province : provinceList) {
            names.add(province.name);
        }
        return names;
    }

    private List<String> getCityNames(ProvinceBean province) {
        List<String> names = new ArrayList<>();
        if (province.city != null) {
            for (CityBean city : province.city) {
                names.add(city.name);
            }
        }
        return names;
    }

    private CityBean getCity(ProvinceBean province, int index) {
        // Missing cities or an out-of-range index give null, which getDistrictNames turns into an
        // empty list.
        if (province.city == null || index < 0 || index >= province.city.size()) {
            return null;
        }
        return province.city.get(index);
    }

    private List<String> getDistrictNames(CityBean city) {
        if (city == null || city.area == null) {
            return Collections.emptyList();
        }
        // Returns the parsed list itself; setPickerValues only copies it into an array.
        return city.area;
    }

    /**
     * 读取并缓存 assets 中的省市区数据；读取失败返回空列表（下次再试）
     */
    private synchronized List<ProvinceBean> getProvinceList(Context context) {
        // Only a non-empty parse is cached, so a missing or empty file is read again on the next
        // call.
        if (mProvinceList == null) {
            try (Reader reader = new InputStreamReader(
                    context.getAssets().open(REGION_ASSET_FILE), StandardCharsets.UTF_8)) {
                // The anonymous TypeToken subclass carries the generic List<ProvinceBean> type
                // that Gson needs.
                List<ProvinceBean> list = new Gson().fromJson(reader,
                        new TypeToken<List<ProvinceBean>>() {
                        }.getType());
                if (list != null && !list.isEmpty()) {
                    mProvinceList = list;
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        // When nothing is cached, an immutable empty list comes back instead of null.
        return mProvinceList == null ? Collections.<ProvinceBean>emptyList() : mProvinceList;
    }

    /**
     * Gson fills these fields by name, so name, city and area must match the JSON keys.
     */
    private static class ProvinceBean {
        String name;
        List<CityBean> city;
    }

    private static class CityBean {
        String name;
        List<String> area;
    }
}
