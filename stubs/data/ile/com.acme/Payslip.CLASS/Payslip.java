// Payslip: a class of package com.acme, fills in one pay slip
package com.acme;

public class Payslip
{
	static class Slip
	{
		int hours;
		int pay;
	}

	public static void main(String[] args)
	{
		Slip slip = new Slip();
		slip.hours = 38;
		slip.pay = 475;
		System.out.println(slip.pay);
	}
}
