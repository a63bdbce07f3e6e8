/* Stand-in for the Paytm PG SDK's PaytmMerchant: the merchant's checksum generation and verification URLs (never called by the stand-in). */
package com.paytm.pgsdk;

public class PaytmMerchant {

	private final String checksumGenerationUrl;
	private final String checksumVerificationUrl;

	public PaytmMerchant(String checksumGenerationUrl, String checksumVerificationUrl) {
		this.checksumGenerationUrl = checksumGenerationUrl;
		this.checksumVerificationUrl = checksumVerificationUrl;
	}
}
