package com.belnonix.controller.buycoins.commands;

/**
 * Injected by PaymentWebViewActivity, which builds the payDirect URL itself and never calls this
 * command, so it has no members.
 */
public class GetPaymentMethodUrlCommand {
}
