/*
 * Three outcomes a message classification can give, stored per item.
 */
package io.veldetra.app.sms;

public enum SmsVerdict { SPAM, IMPORTANT, OTHER }
