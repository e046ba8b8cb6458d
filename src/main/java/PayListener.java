/**
 * Receives the answer of the billing service (PayCenter).
 */
public interface PayListener {
	/**
	 * result 0 is paid; any other value is not.
	 */
	public void chargeResult(int result, String info);

	/**
	 * Unlike chargeResult, this carries only the info text, with no result code.
	 */
	public void saveBuyInfo(String info);
}
