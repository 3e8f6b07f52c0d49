package regex;

/**
 * The basic interface of the wrappers around {@code java.util.regex.Matcher} and {@link
 * com.google.re2j.Matcher}.
 *
 */
public interface Finder {
	
	/**
	 * Attempts to find the next subsequence of the input sequence that matches
	 * the pattern. 试图查找与模式匹配的输入序列的下一个子序列
	 */
	public boolean find();
}
