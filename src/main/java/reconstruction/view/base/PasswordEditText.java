/*
 * Password field whose isPassword check runs in this order: not empty, no spaces, length 8 to 20
 * inclusive, no Chinese characters, then fewer than two characters outside the single-byte range.
 * Each failure shows its own toast and returns false, while empty text returns false silently.
 */
package reconstruction.view.base;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Toast;

import com.garratia.sun.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import reconstruction.view.CustomEditText;

/**
 * This class has some verification for password <br>
 * ex. not contain white space, Chinese, Japanese <br>
 * password length constraints (8~20).
 */
public class PasswordEditText extends CustomEditText {
	
	private final int PASSWORD_MAX_LENGTH = 20;
	private final int PASSWORD_MIN_LENGTH = 8;

	public PasswordEditText(Context context) {
		super(context);
	}

	public PasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public boolean isPassword(){
		boolean isPwd = false;
		// password check
		Context context = getContext();
		Editable editable = getText();
		if (!TextUtils.isEmpty(editable)) {
			String pwd = editable.toString();
			if (pwd.contains(" ")) {
				Toast.makeText(context, "密码中不能包含空格", Toast.LENGTH_SHORT).show();
			} else if (pwd.length() <= PASSWORD_MAX_LENGTH && pwd.length() >= PASSWORD_MIN_LENGTH) {
				// This runs before the double-byte rule so that Chinese input gets its own
				// message.
				Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]"); // 表示匹配中文，后面的部分是unicode值和汉字的对应范围
				Matcher m = p.matcher(pwd);
				if (m.find()) {
					Toast.makeText(context, "密码中不能包含中文", Toast.LENGTH_SHORT).show();
				} else {
					// 匹配双字节字符（如日文）
					m = Pattern.compile("[^\\x00-\\xff]").matcher(pwd);
					// Each find moves past one match, so this passes with zero or one such
					// character: "abcdefg€" passes, while "abcdefg€€" fails on the second find.
					if (!m.find() || !m.find()) {// 检测不到两个以上双字节字符
						isPwd = true;
					} else {
						Toast.makeText(context, "密码格式不正确", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(context, R.string.input_password_length_not_match, Toast.LENGTH_SHORT).show();
			}
		}
		return isPwd;
	}
}
