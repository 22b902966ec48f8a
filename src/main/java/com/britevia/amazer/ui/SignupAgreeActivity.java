/*
 * Collects the user's birthday through a date-picker dialog, checks that the user is at least 14,
 * and then opens SignupAgree2Activity with request code 15. The birth fields hold -1 until a date
 * is chosen and go back to -1 when the delete button clears it. The next button refuses to
 * continue while any field is -1. When the agreement screen returns RESULT_OK, this screen passes
 * RESULT_OK on to its own caller and closes, so both screens leave together.
 */
package com.britevia.amazer.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.britevia.amazer.R;
import com.yancy.gallerypick.activity.BaseActivity;

import dialogs.BirthdayPickerDialog;

import java.util.Calendar;

/**
 * 약관 동의하기
 * */

public class SignupAgreeActivity extends BaseActivity implements View.OnClickListener {
    private Button birthdayButton, nextButton;
    private AppCompatImageButton deleteButton;
    private View lineView;
    private TextView warningText;

    /**
     * The birth date fields use -1 to mean not chosen. birthMonth is stored 1-based (January is
     * 1), unlike Calendar's 0-based month.
     */
    private int birthYear = -1;
    private int birthMonth = -1;
    private int birthDay = -1;

    /**
     * Computes age in whole years and updates the warning views as a side effect, so all three
     * birth fields must be set first. Month and day are packed as month*100+day so that one
     * comparison tells whether this year's birthday has passed. For a birthday of 5/20 checked on
     * 3/10, 520 > 310, so one year is taken off the year difference. An age under 14 turns the
     * line red and shows the warning; otherwise the line goes back to grey and the warning is
     * hidden.
     */
    public boolean validateAge() {
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);

        int age = y - birthYear;
        if (birthMonth * 100 + birthDay > m * 100 + d) {
            age--;
        }

        if (age < 14) {
            lineView.setBackgroundColor(Color.parseColor("#fb235f"));
            warningText.setVisibility(View.VISIBLE);
            return false;
        }

        lineView.setBackgroundColor(Color.parseColor("#eeeeee"));
        warningText.setVisibility(View.INVISIBLE);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 15 is the request code used to start SignupAgree2Activity; any other code or result is
        // ignored.
        if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.button_birthday:
                Calendar now = Calendar.getInstance();

                BirthdayPickerDialog dialog = new BirthdayPickerDialog();
                // The picker takes a 0-based month, so a stored month of 5 is passed as 4. With no
                // date chosen yet, the picker opens on today.
                dialog = dialog.withDate(
                        birthYear == -1 ? now.get(Calendar.YEAR) : birthYear,
                        birthMonth == -1 ? now.get(Calendar.MONTH) : (birthMonth - 1),
                        birthDay == -1 ? now.get(Calendar.DAY_OF_MONTH) : birthDay);

                dialog.setOnDateSetListener(new BirthdayPickerDialog.DateSetListener() {
                    @Override
                    public void onDateSet(int year, int month, int day) {
                        birthYear = year;
                        // The listener receives a 0-based month, which is stored 1-based. The
                        // button shows the 1-based month and day without zero padding, so month
                        // index 0 and day 7 appear as .1.7 after the year.
                        birthMonth = month + 1;
                        birthDay = day;

                        String date = year + "." + (month + 1) + "." + day;
                        birthdayButton.setText(date);
                        birthdayButton.setTextColor(Color.parseColor("#000000"));
                        nextButton.setBackgroundResource(R.drawable.button_idol_search_add);
                        nextButton.setTextColor(Color.parseColor("#ffffff"));
                        deleteButton.setVisibility(View.VISIBLE);

                        // Age is re-checked only when a warning is already shown. A corrected date
                        // then clears the warning at once, while a first pick does not warn before
                        // next is pressed.
                        if (warningText.getVisibility() == View.VISIBLE) {
                            validateAge();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                dialog.show(getSupportFragmentManager(), "dialog_date_picker");
                break;

            case R.id.button_delete:
                // Resetting to -1 returns the screen to the no-birthday state, greys out next and
                // hides any age warning.
                birthYear = -1;
                birthMonth = -1;
                birthDay = -1;
                birthdayButton.setText(R.string.la_birthday);
                birthdayButton.setTextColor(Color.parseColor("#d6d4d4"));
                nextButton.setBackgroundResource(R.drawable.button_idol_search_notnow);
                nextButton.setTextColor(Color.parseColor("#c2c5cb"));
                deleteButton.setVisibility(View.GONE);
                warningText.setVisibility(View.INVISIBLE);
                break;

            case R.id.button_next:
                if (birthYear == -1 || birthMonth == -1 || birthDay == -1) {
                    Toast.makeText(this, R.string.signup_agree_when_birthday, Toast.LENGTH_SHORT).show();
                    return;
                }

                // validateAge already shows the warning itself, so a failed check just returns.
                if (!validateAge()) {
                    return;
                }

                startActivityForResult(new Intent(this, SignupAgree2Activity.class), 15);
                break;
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_signup_agree);

        birthdayButton = findViewById(R.id.button_birthday);
        deleteButton = findViewById(R.id.button_delete);
        nextButton = findViewById(R.id.button_next);
        lineView = findViewById(R.id.view_line);
        warningText = findViewById(R.id.text_warning);
    }
}
