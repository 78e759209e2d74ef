/*
 * Shows a three-way language picker whose boxes act like radio buttons, pre-ticked from the stored
 * "language" preference. On OK it passes the chosen code to ConfirmLanguageChangeDialog rather
 * than applying the language itself. The checkbox listeners keep exactly one box ticked by
 * unticking the other two, and they record the code in mylanguage. The OK handler reads that field
 * to decide between a reminder toast and the confirmation step.
 */
package mail.army.echs.appointment.Dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Utility.PreferenceUtil;

public class LanguageDialog extends DialogFragment {
    private TextView textViewOk;
    private CheckBox checkBoxEnglish, checkBoxHindi, checkBoxTelugu;
    private View rootView;
    /**
     * Holds the literal string "null" as a no-choice marker, not a Java null, so the equals check
     * in the OK handler needs no null test. Only the checkbox listeners replace it, with "hi",
     * "te" or "english".
     */
    private String mylanguage = "null";
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        getDialog().setCanceledOnTouchOutside(true);
        rootView = inflater.inflate(R.layout.languagedialog, container, false);
        checkBoxEnglish = rootView.findViewById(R.id.checkbox_english);
        checkBoxTelugu = rootView.findViewById(R.id.checkbox_telugu);
        checkBoxHindi = rootView.findViewById(R.id.checkbox_hindi);
        textViewOk = rootView.findViewById(R.id.textview_ok);
        // The preference is read and a box ticked before any listener is attached, so these
        // setChecked calls leave mylanguage at "null". If the user opens the dialog and presses OK
        // without touching a box, they get the reminder toast even though a box is shown ticked.
        String sel_lang = PreferenceUtil.loadStringValue(getActivity(), "language", "");
        if (sel_lang.equals("hi")) {
            checkBoxHindi.setChecked(true);
        } else if (sel_lang.equals("te")) {
            checkBoxTelugu.setChecked(true);
        } else {
            // English is the default for any other stored value
            checkBoxEnglish.setChecked(true);
        }
        textViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mylanguage.equals("null")){
                    HelperClass.showToast(getActivity(), getString(R.string.preffered_language));
                }else {
                    FragmentManager fm = getFragmentManager();
                    ConfirmLanguageChangeDialog confirmLanguageChangeDialog = new ConfirmLanguageChangeDialog();
                    Bundle args = new Bundle();
                    // The code travels under "language_id". The English box sends "english", while
                    // the stored preference checked above uses "hi" and "te" for the other two.
                    args.putString("language_id",mylanguage);
                    confirmLanguageChangeDialog.setArguments(args);
                    confirmLanguageChangeDialog.show(fm, "show");
                }
            }
        });

        // Only the ticking event is handled, and unticking a box leaves mylanguage as it was.
        // setChecked(false) on the other boxes fires their listeners with isChecked false, which
        // they ignore, so the listeners never trigger each other in a loop.
        checkBoxHindi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBoxEnglish.setChecked(false);
                    checkBoxTelugu.setChecked(false);
                    mylanguage = "hi";
                }
            }
        });
        checkBoxTelugu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBoxHindi.setChecked(false);
                    checkBoxEnglish.setChecked(false);
                    mylanguage = "te";
                }
            }
        });

        checkBoxEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBoxHindi.setChecked(false);
                    checkBoxTelugu.setChecked(false);
                    mylanguage = "english";
                }
            }
        });
        return rootView;
    }
}
