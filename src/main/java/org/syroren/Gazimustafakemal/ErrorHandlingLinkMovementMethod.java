/*
 * Intercepts the finger lift over a link, finds the URLSpan under the touch point and, when no app
 * resolves a VIEW intent for its URL, shows mErrorMessage as a toast and consumes the event; every
 * other case falls through to LinkMovementMethod's normal handling.
 */
package org.syroren.Gazimustafakemal;

import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A LinkMovementMethod that shows an error message, instead of doing nothing, when no app can open
 * a tapped link.
 */
public class ErrorHandlingLinkMovementMethod extends LinkMovementMethod {
	/**
	 * One shared instance, created on first use; withErrorMessage changes the message for every
	 * widget that uses it.
	 */
	private static ErrorHandlingLinkMovementMethod sInstance;

	private String mErrorMessage;

	public static ErrorHandlingLinkMovementMethod getInstance() {
		if (sInstance == null) {
			sInstance = new ErrorHandlingLinkMovementMethod();
		}
		return sInstance;
	}

	public ErrorHandlingLinkMovementMethod withErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage;
		return this;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && widget.getLayout() != null) {
			// Converts the touch to layout coordinates by removing the padding and adding the
			// scroll, so the offset lookup below finds the char under the finger.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
			if (links.length != 0) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(links[0].getURL()));
				if (intent.resolveActivity(widget.getContext().getPackageManager()) == null) {
					Toast.makeText(widget.getContext(), mErrorMessage, Toast.LENGTH_SHORT).show();
					// Consuming the lift keeps the superclass from trying to open the link.
					return true;
				}
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
