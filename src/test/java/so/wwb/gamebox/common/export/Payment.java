/*
 * Bean for one export row; account and amount are fixed at construction, and status is the only
 * property that can be set afterwards.
 */
package so.wwb.gamebox.common.export;

/**
 * The example's bean: one row of the export.
 */
public class Payment {
	private String account;
	private Double amount;
	private String status;

	public Payment(String account, Double amount, String status) {
		this.account = account;
		this.amount = amount;
		this.status = status;
	}

	public String getAccount() {
		return account;
	}

	public Double getAmount() {
		return amount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
