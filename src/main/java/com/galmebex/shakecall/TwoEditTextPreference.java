/*
 * Edits two float values that are kept under two separate default SharedPreferences keys named in
 * XML, and persists their difference (second minus first) as this preference's own value. The
 * constructor reads every setting from custom XML attributes. onCreateDialogView reloads both
 * stored floats and fills the dialog, and onDialogClosed parses the edits and writes both keys,
 * the difference and a listener callback when the dialog is confirmed. The setters that touch
 * views rely on fields assigned in onCreateDialogView, so they work only once the dialog view
 * exists.
 */
package com.galmebex.shakecall;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

public class TwoEditTextPreference extends DialogPreference
{
    /**
     * Used when the XML omits key1DefaultValue or key2DefaultValue.
     */
    private static final float DEFAULT_KEY1_VALUE = 0F;
    private static final float DEFAULT_KEY2_VALUE = 0F;
    
    /**
     * Every custom attribute is looked up in this namespace, so attributes declared under another
     * prefix are not found.
     */
    private static final String PREFERENCE_NS = "http://schemas.android.com/apk/res/com.galmebex.shakecall";
    
    private static final String ATTR_KEY1 = "key1";
    private static final String ATTR_KEY2 = "key2";
    private static final String ATTR_KEY1_DEFAULT_VALUE = "key1DefaultValue";
    private static final String ATTR_KEY2_DEFAULT_VALUE = "key2DefaultValue";
    private static final String ATTR_DESCRIPTION = "description";
    private static final String ATTR_TEXT1_VALUE = "text1Value";
    private static final String ATTR_TEXT2_VALUE = "text2Value";
    private static final String ATTR_BUTTON1_NAME = "button1Name";
    private static final String ATTR_BUTTON2_NAME = "button2Name";
    private static final String ATTR_BUTTON3_NAME = "button3Name";
    private static final String ATTR_KEY1_NAME = "key1Name";
    private static final String ATTR_KEY2_NAME = "key2Name";
    
    /**
     * Storage keys for the two floats, separate from the preference's own key, which holds their
     * difference.
     */
    private final String mKey1;
    private final String mKey2;
    private final float mKey1DefaultValue;
    private final float mKey2DefaultValue;
    private final String mDescription;
    /**
     * Each label may be literal text or "@" followed by a decimal resource id; onCreateDialogView
     * resolves it.
     */
    private final String mText1Value;
    private final String mText2Value;
    private final String mButton1Name;
    private final String mButton2Name;
    private final String mButton3Name;
    private final String mKey1Name;
    private final String mKey2Name;
    
    /**
     * Assigned in onCreateDialogView; the public setters below dereference these views.
     */
    private TextView mTextView_CurrentValue;
    private Button mButton1;
    private Button mButton2;
    private Button mButton3;
    private EditText mEditText_Key1;
    private EditText mEditText_Key2;
    
    SharedPreferences mSharedPreferences;   
    Context mContext; 
    
    /**
     * In-memory copies, reloaded each time the dialog view is built and replaced on an accepted
     * edit or by setKey1Value and setKey2Value.
     */
    private float mKey1Value;
    private float mKey2Value;
    
    private OnValueChangeListener mOnValueChangeListener;
    
    /**
     * getAttributeValue returns null for a missing attribute, and such fields stay null.
     */
    public TwoEditTextPreference(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        mContext = context;        
        
        mKey1 = attributeSet.getAttributeValue(PREFERENCE_NS, ATTR_KEY1);
        mKey2 = attributeSet.getAttributeValue(PREFERENCE_NS, ATTR_KEY2);
        mKey1DefaultValue = attributeSet.getAttributeFloatValue(PREFERENCE_NS, ATTR_KEY1_DEFAULT_VALUE, DEFAULT_KEY1_VALUE);
        mKey2DefaultValue = attributeSet.getAttributeFloatValue(PREFERENCE_NS, ATTR_KEY2_DEFAULT_VALUE, DEFAULT_KEY2_VALUE);
        mDescription = attributeSet.getAttributeValue(PREFERENCE_NS, ATTR_DESCRIPTION);
        mText1Value = attributeSet.getAttributeValue(PREFERENCE_NS, ATTR_TEXT1_VALUE);
        mText2Value = attributeSet.getAttributeValue(PREFERENCE_NS, ATTR_TEXT2_VALUE);
        mButton1Name = attributeSet.getAttributeValue(PREFERENCE_NS, ATTR_BUTTON1_NAME);
        mButton2Name = attributeSet.getAttributeValue(PREFERENCE_NS, ATTR_BUTTON2_NAME);
        mButton3Name = attributeSet.getAttributeValue(PREFERENCE_NS, ATTR_BUTTON3_NAME);
        mKey1Name = attributeSet.getAttributeValue(PREFERENCE_NS, ATTR_KEY1_NAME);
        mKey2Name = attributeSet.getAttributeValue(PREFERENCE_NS, ATTR_KEY2_NAME);
    }
    
    @Override 
    protected View onCreateDialogView() 
    {
        // Reloading here makes values written elsewhere since the last opening show up in the
        // dialog.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mKey1Value = mSharedPreferences.getFloat(mKey1, mKey1DefaultValue);
        mKey2Value = mSharedPreferences.getFloat(mKey2, mKey2DefaultValue);
        getPersistedFloat(mKey2Value - mKey1Value);
        
        // The layout must provide description, text1, text2, button1 to button3, key1_name,
        // key1_value, key2_name and key2_value.
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_twoedittext, null);
        
        // description setting
        try 
        {
            // "@123" becomes "123", which is parsed and looked up with getString. Literal text
            // fails parseInt, an unknown id throws from getString, and a null attribute throws on
            // replaceFirst; the catch then shows the raw attribute.
            String string = mDescription.replaceFirst("@", "");
            TextView textView = (TextView) view.findViewById(R.id.description);
            textView.setText(mContext.getString(Integer.parseInt(string)));
        } 
        catch (Exception e) 
        {
            TextView textView = (TextView) view.findViewById(R.id.description);
            textView.setText(mDescription);
        }
        
        // text1Value setting
        try 
        {
            String string = mText1Value.replaceFirst("@", "");
            TextView textView = (TextView) view.findViewById(R.id.text1);
            textView.setText(mContext.getString(Integer.parseInt(string)));
        } 
        catch (Exception e) 
        {
            TextView textView = (TextView) view.findViewById(R.id.text1);
            textView.setText(mText1Value);
        }
        
        // text2Value setting
        mTextView_CurrentValue = (TextView) view.findViewById(R.id.text2);
        try 
        {
            String string = mText2Value.replaceFirst("@", "");
            mTextView_CurrentValue.setText(mContext.getString(Integer.parseInt(string)));
        } 
        catch (Exception e) 
        {
            mTextView_CurrentValue.setText(mText2Value);
        }
        
        // button1 setting
        mButton1 = (Button) view.findViewById(R.id.button1);
        try
        {
            String string = mButton1Name.replaceFirst("@", "");
            mButton1.setText(mContext.getString(Integer.parseInt(string)));
        }
        catch (Exception e)
        {
            mButton1.setText(mButton1Name);
        }
        
        // button2 setting
        mButton2 = (Button) view.findViewById(R.id.button2);
        try
        {
            String string = mButton2Name.replaceFirst("@", "");
            mButton2.setText(mContext.getString(Integer.parseInt(string)));
        }
        catch (Exception e)
        {
            mButton2.setText(mButton2Name);
        }
        
        // button3 setting
        mButton3 = (Button) view.findViewById(R.id.button3);
        try
        {
            String string = mButton3Name.replaceFirst("@", "");
            mButton3.setText(mContext.getString(Integer.parseInt(string)));
        }
        catch (Exception e)
        {
            mButton3.setText(mButton3Name);
        }
        
        // key1 setting 
        TextView textView = (TextView)view.findViewById(R.id.key1_name);
        // Key names are shown as given, with no resource lookup.
        textView.setText(mKey1Name);
        
        mEditText_Key1 = (EditText)view.findViewById(R.id.key1_value);
        // String.valueOf shows 2.5f as "2.5" and 0f as "0.0".
        mEditText_Key1.setText(String.valueOf(mKey1Value));
        
        // key2 setting 
        TextView textView2 = (TextView)view.findViewById(R.id.key2_name);
        textView2.setText(mKey2Name);
        
        mEditText_Key2 = (EditText)view.findViewById(R.id.key2_value);
        mEditText_Key2.setText(String.valueOf(mKey2Value));
        
        return view;
    }
    
    @Override 
    protected void onDialogClosed(boolean positiveResult) 
    {
        super.onDialogClosed(positiveResult);       
        if (positiveResult) 
        {
            // Skips all writes, including the listener call, when the preference is not persistent
            // or has no key.
            if (shouldPersist())
            {
                float key1Value = 0;
                try
                {
                    // Empty or non-numeric text such as "abc" throws NumberFormatException, so the
                    // value becomes 0.
                    key1Value = Float.valueOf(mEditText_Key1.getText().toString());
                }
                catch (Exception e)
                {
                    key1Value = 0;
                }
                
                float key2Value = 0;
                try
                {
                    key2Value = Float.valueOf(mEditText_Key2.getText().toString());
                }
                catch (Exception e)
                {
                    key2Value = 0;
                }
                
                // Entries 5 and 3 keep both old values; entries 3 and 5 store 3 and 5 with
                // difference 2; equal entries are accepted with difference 0. A blank first field
                // (0) with second 4 is accepted.
                if (key1Value > key2Value)
                {
                    // Keep the previous values when the range is invalid
                }                
                else
                {
                    mKey1Value = key1Value;
                    mKey2Value = key2Value;
                }
                
                // Both keys are rewritten even when the range was rejected; commit writes
                // synchronously.
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putFloat(mKey1, mKey1Value);
                editor.putFloat(mKey2, mKey2Value);
                editor.commit();
                
                // The preference's own key receives the width of the range, which getSummary reads
                // back.
                persistFloat(mKey2Value - mKey1Value);
                // Expects a listener set through setValueChangeListener; it receives the same
                // difference that was persisted.
                mOnValueChangeListener.onValueChange(this, mKey2Value - mKey1Value);
            }
            // Makes the preference screen refresh its summary through getSummary.
            notifyChanged();
        }
    }
    
    @Override 
    public CharSequence getSummary() 
    {
        // The XML summary acts as a format string with a float specifier, for example "%.1f s"
        // with persisted 2.0 gives "2.0 s".
        String summary = super.getSummary().toString();
        // Falls back to the in-memory difference when nothing has been persisted yet.
        float value = getPersistedFloat(mKey2Value - mKey1Value);
        return String.format(summary, value);
    }
    
    public float getKey1Value()
    {
        return mKey1Value;
    }
    
    public float getKey2Value()
    {
        return mKey2Value;
    }
    
    public void setValueChangeListener(OnValueChangeListener listener)
    {
        mOnValueChangeListener = listener;
    }
    
    public void setCurrentValue(float value)
    {
        mTextView_CurrentValue.setText(String.valueOf(value));
    }
    
    /**
     * Updates the field and the edit box only; nothing is stored until the dialog is confirmed.
     */
    public void setKey1Value(float value)
    {
        mKey1Value = value;
        mEditText_Key1.setText(String.valueOf(mKey1Value));
    }
    
    public void setKey2Value(float value)
    {
        mKey2Value = value;
        mEditText_Key2.setText(String.valueOf(mKey2Value));
    }
    
    /**
     * The preference attaches no click handlers of its own, so button behaviour comes entirely
     * from callers.
     */
    public void setButton1Listener(View.OnClickListener onClickListener)
    {
        mButton1.setOnClickListener(onClickListener);
    }
    
    public void setButton2Listener(View.OnClickListener onClickListener)
    {
        mButton2.setOnClickListener(onClickListener);
    }
    
    public void setButton3Listener(View.OnClickListener onClickListener)
    {
        mButton3.setOnClickListener(onClickListener);
    }

    public void onStartTrackingTouch(SeekBar seek) 
    {
    }

    public void onStopTrackingTouch(SeekBar seek) 
    {
    }
    
    /**
     * Receives the preference and the new difference, key2 minus key1.
     */
    public interface OnValueChangeListener 
    {
        public void onValueChange(TwoEditTextPreference preference, float value);
    }  
}
