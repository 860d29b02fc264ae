/*
 * Page templates and a delegate for the input page tests. Field implements the simple, time and
 * option template interfaces at once, so a single object can drive a date, time or option page.
 * Text is a FieldInputPage whose validation, requirement, scale and step all follow one number
 * flag. Recorder is a PageDelegate that keeps only the most recent return.
 */
package com.welritor.rhealth.library.ui.input;

import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;

import com.welritor.android.ui.input.pages.PageDelegate;
import com.welritor.android.ui.input.template.IPageTemplate;
import com.welritor.rhealth.library.ui.input.page.FieldInputPage;
import com.welritor.rhealth.library.ui.input.page.OptionInputPage;
import com.welritor.rhealth.library.ui.input.page.SimpleInputPage;
import com.welritor.rhealth.library.ui.input.templates.TimeInputPage;

import java.util.Arrays;
import java.util.List;

/** Templates and a delegate that records what the pages hand back, for the input tests. */
final class Templates {

    /** A date, time or option field. */
    static class Field implements SimpleInputPage, TimeInputPage, OptionInputPage {
        final String key;
        final Object extra;
        final List<String> options;

        /**
         * The options are a varargs list; with none passed, getOptions is empty.
         */
        Field(String key, Object extra, String... options) {
            this.key = key;
            this.extra = extra;
            // Arrays.asList gives a fixed-size list backed by the argument array.
            this.options = Arrays.asList(options);
        }

        @Override public String getKey() { return key; }
        @Override public CharSequence getName() { return "Field " + key; }
        @Override public CharSequence getDescription() { return ""; }
        /**
         * Every Field is mandatory.
         */
        @Override public boolean isMandatory() { return true; }
        @Override public CharSequence getTitle() { return getName(); }
        @SuppressWarnings("unchecked")
        @Override public <E> E getExtra() { return (E) extra; }
        /**
         * Every input passes.
         */
        @Override public Pair<Boolean, String> validate(String data) { return Pair.create(true, null); }
        @Override public boolean isEnabled() { return true; }
        @Override public List<String> getOptions() { return options; }
        /**
         * An index outside the options throws IndexOutOfBoundsException.
         */
        @Override public String getOption(int index) { return options.get(index); }
    }

    /** A text field that takes digits only; as a number it has one decimal, from 10 to 100. */
    static class Text implements FieldInputPage {
        final String key;
        final boolean number;

        Text(String key, boolean number) {
            this.key = key;
            this.number = number;
        }

        @Override public String getKey() { return key; }
        @Override public CharSequence getName() { return key; }
        @Override public CharSequence getDescription() { return null; }
        @Override public boolean isMandatory() { return false; }
        @Override public CharSequence getTitle() { return key; }
        @Override public String getExtra() { return ""; }
        @Override public Pair<Boolean, String> validate(String data) {
            // In number mode, any run of digits and dots passes, so "12.5" and even "1.2.3" pass
            // but "1,5" does not; otherwise it takes exactly eleven digits. A failure returns
            // false with an error message.
            return data.matches(number ? "[0-9.]+" : "\\d{11}") ? Pair.create(true, (String) null) : Pair.create(false, "格式不正确");
        }
        @Override public boolean isEnabled() { return true; }
        @Override public boolean isMulti() { return false; }
        /**
         * Required only in number mode.
         */
        @Override public boolean isRequired() { return number; }
        /**
         * Scale is 10 for numbers and 0 for text; getStep below follows the same flag with 100 and
         * 0.
         */
        @Override public float getScale() { return number ? 10 : 0; }
        @Override public int getMinCount() { return 1; }
        @Override public int getMaxCount() { return InputType.TYPE_CLASS_TEXT; }
        @Override public float getStep() { return number ? 100 : 0; }
    }

    /**
     * Each onReturnPage adds to calls and overwrites template and result, so a test sees only the
     * last return.
     */
    static class Recorder implements PageDelegate {
        int calls;
        IPageTemplate template;
        Bundle result;

        @Override
        public void onReturnPage(boolean animated, IPageTemplate template, Bundle result, boolean back) {
            calls++;
            this.template = template;
            this.result = result;
        }

        /**
         * Throws NullPointerException if nothing has been returned yet or the last result was
         * null.
         */
        String value() {
            return result.getString("RESULT_VALUE");
        }
    }

    private Templates() {
    }
}
