/*
 * Shows text with adjustable letter spacing by placing a horizontally scaled no-break space
 * between characters, and marks http and https links in the spaced text with clickable spans.
 * setText and setLetterSpacing store their input and rebuild the displayed text, while getText
 * returns the unspaced text. Reduced line spacing makes onMeasure add height for the last line's
 * descent.
 */
package com.rd.lib.ui;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LetterSpaceTextView extends TextView {

    private boolean extraDescentNeeded = false;

    private float letterSpacing = 0;
    private CharSequence text;
    private OnLinkClickListener linkListener;

    @Override
    public void setLineSpacing(float add, float mult) {
        // Negative extra spacing or a multiplier below 1 can cut off the last line's descenders,
        // so onMeasure adds that line's descent.
        extraDescentNeeded = add < 0 || mult < 1;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (extraDescentNeeded) {
            Layout layout = getLayout();
            //第一个参数，最后一行的索引位置
            int descent = layout.getLineDescent(layout.getLineCount() - 1);
            setMeasuredDimension(getMeasuredWidth(), (descent < 0 ? descent * -1 : descent) + getMeasuredHeight());
        }
    }

    public LetterSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public float getLetterSpacing() {
        return letterSpacing;
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        rebuildSpannedText();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text == null ? "" : text;
        rebuildSpannedText();
    }

    @Override
    public CharSequence getText() {
        // Returns the stored text without the inserted spaces, not the text that is displayed.
        return text;
    }

    private void rebuildSpannedText() {

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            if (i + 1 < text.length()) {
                builder.append("\u00A0");
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());

        // The spacer width is scaled by finalSpacing/10: spacing 0 gives 0.1, spacing 2 gives 0.3,
        // and -1 gives 0.01.
        float finalSpacing = letterSpacing == -1 ? 0.1f : (letterSpacing + 1);
        if (builder.toString().length() > 1) {
            // Spacers sit at the odd indexes: "abc" becomes a, spacer, b, spacer, c, with spacers
            // at 1 and 3.
            for (int i = 1; i < builder.toString().length(); i += 2) {
                finalText.setSpan(new ScaleXSpan(finalSpacing / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            Pattern httpPattern = Pattern.compile(
                    "([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])",
                    Pattern.CASE_INSENSITIVE);
            final Matcher matcher = httpPattern.matcher(text);
            while (matcher.find()) {
                int matchStart = matcher.start();
                int matchEnd = matcher.end();

                // Character k of the original sits at 2k in the spaced text. A match end e maps to
                // 2e-1, just after the last matched character, and a start s maps to 2s-1, the
                // spacer before the first matched character. A match over 2..5 becomes 3..9.
                matchStart = (matchStart == 0 ? 0 : matchStart * 2 - 1);
                matchEnd = (matchEnd == 0 ? 0 : matchEnd * 2 - 1);

                String matchStr = finalText.subSequence(matchStart, matchEnd).toString();
                finalText.setSpan(new LinkSpan(matchStr), matchStart, matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        super.setText(finalText, BufferType.SPANNABLE);
    }

    public final class LinkSpan extends ClickableSpan {

        /**
         * Holds the link as it appears in the spaced text, spacers included.
         */
        private String url;

        public LinkSpan(String u) {
            url = u;
        }

        @Override
        public final void onClick(View view) {
            if (null != linkListener) {
                String realUrl = url.replace("\u00A0", "");
            }
        }
    }

    public interface OnLinkClickListener {
    }
}
