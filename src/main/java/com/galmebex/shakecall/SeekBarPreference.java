/*
 * Lets the user pick an int on a SeekBar inside a preference dialog and stores it as an int
 * preference. The constructor reads the bounds, default and description from layout attributes.
 * onCreateDialogView reloads the stored value and builds the bar with its progress offset by
 * minValue, and the bar's listener keeps mValue and the value text in step. onDialogClosed
 * persists mValue only on the positive button, and getSummary formats the stored value into the
 * summary text.
 */
package com.galmebex.shakecall;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Chooses an int between minValue and maxValue on a bar and persists it under the preference's
 * current key, which ShakeCallActivity re-keys to the chosen shake calculation.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
    private static final int DEFAULT_VALUE = 220;
    
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String PREFERENCE_NS = "http://schemas.android.com/apk/res/com.galmebex.shakecall";
    
    private static final String ATTR_DEFAULT_VALUE = "defaultValue";
    private static final String ATTR_DESCRIPTION = "description";
    private static final String ATTR_MIN_VALUE = "minValue";
    private static final String ATTR_MAX_VALUE = "maxValue";
    
    /**
     * Returned by getPersistedInt when nothing is stored yet under the current key; it is also the
     * starting mValue.
     */
    private final int mDefaultValue;
    /**
     * Holds either literal text or a reference written as "@" followed by a numeric id; it is null
     * when the attribute is absent.
     */
    private final String mDescription;
    private final int mMinValue;
    private final int mMaxValue;
    
    private TextView mTextView_CurrentValue;
    private SeekBar mSeekBar;
    
    Context mContext;
    
    /**
     * The value shown in the dialog: it equals bar progress plus mMinValue while the bar moves,
     * and it is persisted only on OK.
     */
    private int mValue;
    
    public SeekBarPreference(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        mContext = context;
        
        mDefaultValue = attributeSet.getAttributeIntValue(ANDROID_NS, ATTR_DEFAULT_VALUE, DEFAULT_VALUE);
        mDescription = attributeSet.getAttributeValue(PREFERENCE_NS, ATTR_DESCRIPTION);
        // A missing minValue or maxValue reads as 0, which gives the bar a range of zero.
        mMinValue = attributeSet.getAttributeIntValue(PREFERENCE_NS, ATTR_MIN_VALUE, 0);
        mMaxValue = attributeSet.getAttributeIntValue(PREFERENCE_NS, ATTR_MAX_VALUE, 0);
        mValue = mDefaultValue;
    }
    
    @Override 
    protected View onCreateDialogView() 
    {
        // Read under the current key each time the dialog opens.
        mValue = getPersistedInt(mDefaultValue);
        
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_slider, null);
        
        // description setting
        TextView textView = (TextView) view.findViewById(R.id.description);
        try 
        {
            // A reference loses its "@" and is looked up as a string id; a non-numeric text or a
            // null description throws, and the catch shows the attribute text as given.
            String string = mDescription.replaceFirst("@", "");
            textView.setText(mContext.getString(Integer.parseInt(string)));
        } 
        catch (Exception e) 
        {
            textView.setText(mDescription);
        }
        
        ((TextView) view.findViewById(R.id.min_value)).setText(String.valueOf(mMinValue));
        ((TextView) view.findViewById(R.id.max_value)).setText(String.valueOf(mMaxValue));
        
        mTextView_CurrentValue = (TextView) view.findViewById(R.id.current_value);
        mTextView_CurrentValue.setText(String.valueOf(mValue));
        
        mSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        // The bar runs from 0 to maxValue - minValue, so progress is value - minValue: with
        // minValue 10 and value 300, the progress is 290.
        mSeekBar.setMax(mMaxValue - mMinValue);
        mSeekBar.setProgress(mValue - mMinValue);
        // The listener is attached after the first setProgress, so building the dialog never goes
        // through onProgressChanged.
        mSeekBar.setOnSeekBarChangeListener(this);
        
        return view;
    }
    
    @Override 
    protected void onDialogClosed(boolean positiveResult) 
    {
        super.onDialogClosed(positiveResult);
        if (positiveResult) 
        {
            if (shouldPersist())
            {
                persistInt(mValue);
            }
            // Redraws the entry so that getSummary formats the value just stored.
            notifyChanged();
        }
    }
    
    @Override 
    public CharSequence getSummary() 
    {
        // The summary holds one int format specifier for the value stored under the current key.
        String summary = super.getSummary().toString();
        // The stored value is read here rather than mValue, so a bar that was moved and then
        // cancelled does not show in the summary.
        return String.format(summary, getPersistedInt(mDefaultValue));
    }
    
    public int getValue()
    {
        return mValue;
    }
    
    /**
     * Moves the open dialog's bar, which shows the new value.
     */
    public void setValue(int value)
    {
        mValue = value;
        if (mSeekBar != null)
        {
            // setProgress calls onProgressChanged when the progress changes, which recomputes
            // mValue from the progress and updates the value text.
            mSeekBar.setProgress(mValue - mMinValue);
        }
    }

    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) 
    {
        // Adding mMinValue back undoes the offset set in onCreateDialogView: progress 290 with
        // minValue 10 gives 300.
        mValue = progress + mMinValue;
        mTextView_CurrentValue.setText(String.valueOf(mValue));
    }

    public void onStartTrackingTouch(SeekBar seek) 
    {
    }

    public void onStopTrackingTouch(SeekBar seek) 
    {
    }
}
