/*
 * Shows a run's live figures (distance, time, pace, speed, calories, altitude) in an inflated
 * layout and opens a two-button dialog for a step-length value. The constructor inflates
 * R.layout.running_data, looks up the item views and wires the click handlers. setupViews then
 * fills each item's title and text child with placeholders and binds the voice toggle to AppConfig
 * and VoicePlayer. Callers push readings through setDistance, setTime, setCurrentSpeed and
 * setAltitude. setTime takes pace from the distance stored by the last setDistance. The dialog's
 * input check and range text read the bounds stored by setMinValue and setMaxValue, which stay 0
 * until those run.
 */
package com.talsaro.sport.sport.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaro.sport.R;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.report.NetworkHelper;
import com.talsaro.sport.health.data.FontManager;
import com.talsaro.sport.health.data.RunFormatUtils;
import com.talsaro.sport.health.data.StepMetrics;
import com.talsaro.sport.health.util.RoundingDecimalFormat;
import com.talsaro.sport.health.view.dialog.ButtonCallback;
import com.talsaro.sport.health.view.dialog.CommonDialog;
import com.talsaro.sport.health.view.dialog.CommonDialogs;
import com.talsaro.sport.health.voice.VoicePlayer;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class RunDataView extends LinearLayout {

    /**
     * Shared by every instance and loaded once when the class initializes, through the application
     * context rather than a view's context.
     */
    public static final Typeface numberTypeface;

    static {
        numberTypeface = FontManager.getInstance(AppContext.getApplication()).getDinBoldItalicFont();
    }

    protected View altitudeItem;
    protected View kcalItem;
    protected View timeItem;
    protected View speedItem;
    protected View paceItem;
    protected View runAltitudeItem;
    protected ToggleButton voiceToggle;
    protected TextView distanceView;
    protected TextView titleView;
    protected TextView distanceHint;
    private TextView paceTitle;
    private TextView speedTitle;
    private TextView timeTitle;
    private TextView kcalTitle;
    private TextView kcalText;
    private TextView timeText;
    private TextView speedText;
    private TextView paceText;
    /**
     * Two decimals for the distance view, so setDistance(2500) shows 2.50.
     */
    DecimalFormat distanceFormat = new RoundingDecimalFormat("#0.00");
    private TextView altitudeText;
    /**
     * When true, setDistance returns before writing the calorie text.
     */
    private boolean kcalDisabled = false;
    protected TextView speedTrain;
    /**
     * Last value given to setDistance: showStepLengthDialog refuses to open below 45, and setTime
     * passes it to formatPace.
     */
    private int distance = 0;
    DecimalFormat speedFormat = new RoundingDecimalFormat("#0.0");
    /**
     * When true, setDistance and setCurrentSpeed write to different views than in the default
     * branch.
     */
    private boolean isImperial = false;
    public String tag = getClass().getSimpleName();

    protected TextView exchangeButton;
    protected TextView tipsView;
    /**
     * Set to true when the confirm callback accepts a value or the cancel callback runs. The
     * dismiss listener reports -1 only while it is still false, so cancel is reported once and an
     * unanswered close is still reported.
     */
    private volatile boolean inputDone;
    /**
     * Default that setupViews replaces with the value NetworkHelper returns for its key, using
     * this number as the fallback.
     */
    private int speechLength = 20000;

    public RunDataView(Context cxt) {
        super(cxt);
        inflate(cxt, R.layout.running_data, this);
        titleView = (TextView) findViewById(R.id.running_tx_time);
        distanceView = (TextView) findViewById(R.id.running_current_distance);
        altitudeItem = findViewById(R.id.altitude);
        kcalItem = findViewById(R.id.kcal);
        timeItem = findViewById(R.id.time);
        speedItem = findViewById(R.id.speed);
        paceItem = findViewById(R.id.pace);
        runAltitudeItem = findViewById(R.id.runninn_altitude);
        voiceToggle = (ToggleButton) findViewById(R.id.voice_toggle);
        distanceHint = (TextView) findViewById(R.id.running_distance_hint);
        speedTrain = (TextView) findViewById(R.id.running_speed_train);
        distanceView = (TextView) findViewById(R.id.running_current_distance);
        // setupViews later passes distanceView to RunFormatUtils.applyRegularTypeface as well,
        // after this call.
        distanceView.setTypeface(numberTypeface);
        exchangeButton = (TextView) findViewById(R.id.tv_rundata_exchage);
        tipsView = (TextView) findViewById(R.id.tv_rundata_tips);
        // The constructor's context is handed on for the range-check toast in the dialog.
        exchangeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showStepLengthDialog(v, cxt);
            }
        });
        tipsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipsView != null && tipsView.getVisibility() == VISIBLE)
                    tipsView.setVisibility(View.GONE);
            }
        });
        // Runs last because setupViews reads paceItem, kcalItem and the other fields assigned
        // above.
        setupViews();
    }

    private void showStepLengthDialog(View view, final Context cxt) {
        if(exchangeButton == null){
            return;
        }
        // Opening the dialog also hides the tips view, just as tapping it does.
        if(tipsView != null && tipsView.getVisibility() == View.VISIBLE){
            tipsView.setVisibility(View.GONE);
        }
        // Below 45, only a toast appears: no dialog opens and no callback fires.
        if (distance < 45) {
            Toast.makeText(view.getContext(), R.string.string_252, Toast.LENGTH_SHORT).show();
            return;
        }
        // The listener hears onStepLengthDialogOpening before the dialog is shown.
        if (stepLengthCallBack != null)
            stepLengthCallBack.onStepLengthDialogOpening();
        // Reset for each dialog so its dismiss listener can tell whether this dialog got an
        // answer.
        inputDone = false;
        // The arguments are the confirm callback, the cancel callback and a provider that prepares
        // the inflated input view. Every rejection path in confirm sets CommonDialogs.keepOpen to
        // true and returns; only an accepted value sets it to false.
        Dialog dialog = CommonDialog.showTwoButtonDialog(view.getContext(), R.layout.inner_input_dialog, new ButtonCallback() {
            @Override
            public void onCallBack(Dialog dialog, View view) {
                EditText textView = view.findViewById(R.id.et_inner_input);
                if (textView == null) {
                    return;
                }
                String text = textView.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    float fText;
                    try {
                        // Unparsable text sets keepOpen and returns without a toast.
                        fText = Float.parseFloat(text);
                    } catch (NumberFormatException e) {
                        CommonDialogs.keepOpen = true;
                        return;
                    }
                    // Bounds are compared inclusively. For example, setMinValue(400) and
                    // setMaxValue(1200) give 0.4 and 1.2, so 1.5 is refused with a toast. When cxt
                    // is null the range check is skipped.
                    if ((fText < minValue || fText > maxValue) && cxt != null) {
                        CommonDialogs.keepOpen = true;
                        Toast.makeText(cxt, R.string.string_253, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        normalizeStep(cxt, fText);
                    }
                    // Accepted: the entry times 1000, truncated to int, goes to the listener, so
                    // 1.25 gives 1250.
                    CommonDialogs.keepOpen = false;
                    inputDone = true;
                    if (stepLengthCallBack != null)
                        stepLengthCallBack.onStepLengthChanged((int) (fText * 1000));
                } else {
                    // Empty input is refused like bad input, with keepOpen set and no callback.
                    CommonDialogs.keepOpen = true;
                }
            }
        }, new ButtonCallback() {
            @Override
            public void onCallBack(Dialog dialog, View view) {
                // Marked answered before reporting -1, so the dismiss listener does not report it
                // a second time.
                inputDone = true;
                if (stepLengthCallBack != null)
                    stepLengthCallBack.onStepLengthChanged(-1);

            }
        }, new CommonDialogs.CustomViewProvider() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public View setDataByView(Dialog dialog, final View v) {
                final EditText inputEdit = v.findViewById(R.id.et_inner_input);
                final TextView durationView = v.findViewById(R.id.et_inner_durie);
                inputEdit.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                        // A leading dot typed into an empty field becomes "0.".
                        if (source.equals(".") && dest.toString().length() == 0) {
                            return "0.";
                        }
                        // mlength counts the dot plus the digits already after it. For "1.25" it
                        // is 3, and returning "" then drops any inserted text wherever the cursor
                        // is.
                        if (dest.toString().contains(".")) {
                            int index = dest.toString().indexOf(".");
                            int mlength = dest.toString().substring(index).length();
                            if (mlength >= 3) {
                                return "";
                            }
                            if (durationView != null && inputEdit != null) {
                                // With one decimal present (for example "1.2") and the field text
                                // parsing as a number, the duration label is rebuilt as HTML from
                                // two string resources with getRangeText inserted. Any exception
                                // is swallowed and the label is left as it was.
                                if (mlength == 2) {
                                    try {
                                        Float.parseFloat(inputEdit.getText().toString());
                                        if (cxt != null) {
                                            String str = String.format(getContext().getString(R.string.string_20000030) + "&lt;font color='#4d4d4d' size='30'&gt;%s&lt;/font&gt;," + getContext().getString(R.string.string_20000093), getRangeText());
                                            durationView.setText(Html.fromHtml(str));
                                        }
                                    } catch (Throwable e) {
                                    }
                                }
                            }
                        }
                        // null keeps the typed input unchanged.
                        return null;
                    }
                }});
                return v;
            }
        });
        // Covers any close that neither button callback answered, reporting -1 in that case.
        if (dialog != null){
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (stepLengthCallBack != null && !inputDone){
                        stepLengthCallBack.onStepLengthChanged(-1);
                    }
                }
            });
        }
    }

    /**
     * Each item view holds a child with id title and one with id text. The pace, speed, time and
     * kcal items get their title strings, zero placeholders and the regular typeface.
     */
    public void setupViews() {
        paceTitle = paceItem.findViewById(R.id.title);
        speedTitle = speedItem.findViewById(R.id.title);
        timeTitle = timeItem.findViewById(R.id.title);
        kcalTitle = kcalItem.findViewById(R.id.title);

        paceTitle.setText(getResources().getString(R.string.string_212));
        speedTitle.setText(R.string.string_10000070);
        timeTitle.setText(R.string.string_258);
        kcalTitle.setText(R.string.string_10000076);

        paceText = paceItem.findViewById(R.id.text);
        speedText = speedItem.findViewById(R.id.text);
        timeText = timeItem.findViewById(R.id.text);
        kcalText = kcalItem.findViewById(R.id.text);

        RunFormatUtils.applyRegularTypeface(getContext(),paceText);
        RunFormatUtils.applyRegularTypeface(getContext(),speedText);
        RunFormatUtils.applyRegularTypeface(getContext(),timeText);
        RunFormatUtils.applyRegularTypeface(getContext(),kcalText);

        paceText.setText("0'00''");
        speedText.setText("0.0");
        timeText.setText("00:00");
        kcalText.setText("0");

        // If reading the setting throws, speechLength keeps its earlier value.
        try{
            speechLength = NetworkHelper.getInstance().getInt("speekLength",speechLength);
        }catch (Throwable e){

        }

        TextView altitudeTitle = altitudeItem.findViewById(R.id.title);
        altitudeText = altitudeItem.findViewById(R.id.text);

        altitudeText.setText("0");
        altitudeTitle.setText(R.string.string_2000006);
        setIconDrawable(altitudeTitle, R.drawable.altitude_gray);

        RunFormatUtils.applyRegularTypeface(getContext(),altitudeText);
        RunFormatUtils.applyRegularTypeface(getContext(),paceText);
        RunFormatUtils.applyRegularTypeface(getContext(),speedText);
        RunFormatUtils.applyRegularTypeface(getContext(),timeText);
        RunFormatUtils.applyRegularTypeface(getContext(),kcalText);
        RunFormatUtils.applyRegularTypeface(getContext(),distanceView);

        // turnOn and turnOff do not call the toggle listener, so restoring the saved state here
        // neither rewrites AppConfig nor touches VoicePlayer.
        if (AppConfig.getInstance().isVoiceSwitch())
            voiceToggle.turnOn();
        else
            voiceToggle.turnOff();
        // Only taps, through ToggleButton.toggle, reach this listener, which saves the state and
        // enables or disables voice playback.
        voiceToggle.setOnToggleChanged(new ToggleButton.ToggleListener() {
            @Override
            public void onToggled(boolean on) {
                AppConfig.getInstance().setVoiceSwitch(on);
                VoicePlayer.getInstance().setEnabled(on);
            }
        });
    }

    /**
     * Bounds are set to the drawable's minimum size because setCompoundDrawables needs them. The
     * drawable goes on the left and clears any other compound drawables.
     */
    public void setIconDrawable(TextView textView, int iconDrawable) {
        Drawable drawable = getContext().getResources().getDrawable(iconDrawable);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 设置海拔高度
     */
    public void setAltitude(float value) {
        // Uses the one-decimal speed format, so 8 shows as 8.0.
        altitudeText.setText("" + speedFormat.format(value));
    }

    /**
     * Sizes are in sp. Titles get half the size by integer division, so 15 gives 7.
     */
    public void setTextSize(int value) {
        paceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
        speedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
        kcalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);

        paceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, value / 2);
        speedTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, value / 2);
        timeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, value / 2);
        kcalTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, value / 2);
    }

    /**
     * In the imperial branch the speed text shows distance / 10 / 100f, where integer division
     * drops the last digit: 2567 gives 2.56. The default branch shows distance / 1000 in the large
     * view. Calories come from StepMetrics for the same distance.
     */
    public void setDistance(int distance) {
        this.distance = distance;
        if (isImperial) {
            setIconDrawable(speedTitle, R.drawable.distance);
            speedText.setText("" + distance / 10 / 100f);
        } else {
            distanceView.setText(distanceFormat.format(distance / 1000f));
        }
        if (kcalDisabled)
            return;
        kcalText.setText("" + StepMetrics.getInstance().calcCalories(distance));
    }

    public void setTime(int time) {
        // Seconds formatted as H:MM:SS with an unpadded hour, so 3725 gives 1:02:05.
        String t = String.format("%1$01d:%2$02d:%3$02d", time / 3600, (time % 3600) / 60, time % 60);
        timeText.setText(t);
        String pace = RunFormatUtils.formatPace(this.distance,time);
        paceText.setText(pace);
    }

    /**
     * 设置配速值
     */
    public void setPaceValue(int distance, int seconds) {
        // Replaces the speed item's value with RunFormatUtils' figure for this distance and time,
        // and renames its title.
        speedText.setText(RunFormatUtils.formatSpeed(distance,seconds));
        speedTitle.setText(R.string.string_10000093);
    }

    /**
     * The default branch writes to the speed item. The imperial branch puts the value into the
     * large distance view and renames titleView.
     */
    public void setCurrentSpeed(float value) {
        if (isImperial) {
            titleView.setText(R.string.string_10000070);
            setIconDrawable(titleView, R.drawable.run_speed);
            distanceView.setText(speedFormat.format(value));
        } else {
            speedTitle.setText(R.string.string_10000070);
            speedText.setText(speedFormat.format(value));
        }

    }

    public void setMaxValue(float maxDistance) {
        // Divides by 1000 and rounds to two places, so 1234.5 gives 1.23 and maxText "1.23".
        this.maxValue = roundTwo(maxDistance / 1000);
        this.maxText = String.valueOf(maxValue);
    }

    private float minValue;
    private float maxValue;
    private String maxText;
    private String minText;

    public void setMinValue(float minDistance) {
        this.minValue = roundTwo(minDistance / 1000);
        this.minText = String.valueOf(minValue);
    }

    /**
     * new BigDecimal(float) uses the float's exact binary value. roundTwo(1.005f) gives 1.0
     * because that float is slightly under 1.005.
     */
    private float roundTwo(float value) {
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Joins the texts stored by setMinValue and setMaxValue, for example "0.4 - 1.2". This is
     * shown in the dialog's duration label.
     */
    public String getRangeText() {
        try {
            return minText + " - " + maxText;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The only listener, replaced by setChangeStepLenghtCallBack. Every use of it is null-checked.
     */
    private StepLengthCallBack stepLengthCallBack;

    public void setChangeStepLenghtCallBack(StepLengthCallBack stepLengthCallBack) {
        this.stepLengthCallBack = stepLengthCallBack;
    }

    private void normalizeStep(Context cxt,float step) {
        if (step < 0.5) {

        } else if (step < 1) {

        } else if (step < 2) {

        } else if (step == 2) {

        } else {

        }
    }

    /**
     * onStepLengthChanged gets the entered value times 1000, or -1 for cancel or an unanswered
     * close. onStepLengthDialogOpening fires just before the dialog opens.
     */
    public interface StepLengthCallBack {
        void onStepLengthChanged(int distanceMeters);

        void onStepLengthDialogOpening();
    }

}
