package app.token;

/**
 * 声明的需求。
 */
public enum Requirement {
	

	/**
	 * 声明为必需的。
	 */
	REQUIRED,
	
	
	/**
	 * 声明为推荐的。
	 */
	RECOMMENDED,
	
	
	/**
	 * 声明为可选的。
	 */
	OPTIONAL
}
