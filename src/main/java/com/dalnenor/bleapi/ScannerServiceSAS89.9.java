package com.dalnenor.bleapi;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import java.text.Collator;
import java.util.Locale;

/**
 * Service that forwards selected messaging notifications, as short text, through
 * sendCallAndTextNotifications.
 */
public class ScannerServiceSAS89 extends Service {
	private final Logger log = LoggerFactory.getLogger("api_log");
	private static final String TAG;
	/**
	 * Static, so it is shared by every instance. It holds the last text built for type 7 until the
	 * next notification overwrites it.
	 */
	private static char[] callerName;
	private SharedPreferences sharedPreferencesNotification = null;
	/**
	 * Notifications are routed by exact package name, compared with equals.
	 */
	private String WhatsAppName = "com.whatsapp";
	private String FacebookMsgName = "com.facebook.orca";
	/**
	 * Inner class, so it reads the service's preferences, package names and logger. It acts only
	 * on the social-notification action.
	 */
	public class OtherNotificationReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.analog.notification.social"))
			{
				log.debug(TAG + " : Notification Listener request(onReceive- OtherNotificationReceiver) : SAS89Messages : "+sharedPreferencesNotification.getInt("SAS89Messages", 0));
				// Forwarding happens only when SAS89Messages is exactly 1. A missing key reads as
				// 0 and disables it.
				if(sharedPreferencesNotification.getInt("SAS89Messages", 0) == 1)
				{
					// Without NotificationFrom there is no package to route on, so nothing is
					// sent.
					if (intent.hasExtra("NotificationFrom"))
					{
						String pkgName = intent.getStringExtra("NotificationFrom");
						// Title and message may be null. Only the FacebookMsgName branch reads
						// them, and it checks both.
						String title = intent.getStringExtra("title");
						String message = intent.getStringExtra("messageText");

						Log.e("OtherNotificationReceiver ", "pkgName: " + pkgName);
						log.debug(TAG + " : Notification Listener request : Package Name => "+pkgName);
						// PRIMARY strength ignores case and accent differences, so a localized
						// prefix still matches when it differs from the stored one only in those
						// ways. Each collator is tied to the language whose prefix it checks.
						Collator usCollator = Collator.getInstance(new Locale("sk", "SK"));
						usCollator.setStrength(Collator.PRIMARY);
						Collator usCollatorDA = Collator.getInstance(new Locale("da", "DA"));
						usCollatorDA.setStrength(Collator.PRIMARY);
						Collator usCollatorDE = Collator.getInstance(new Locale("de", "DE"));
						usCollatorDE.setStrength(Collator.PRIMARY);
						Collator usCollatorES = Collator.getInstance(new Locale("es", "ES"));
						usCollatorES.setStrength(Collator.PRIMARY);
						Collator usCollatorFR = Collator.getInstance(new Locale("fr", "FR"));
						usCollatorFR.setStrength(Collator.PRIMARY);
						Collator usCollatorIT = Collator.getInstance(new Locale("it", "IT"));
						usCollatorIT.setStrength(Collator.PRIMARY);
						Collator usCollatorNL = Collator.getInstance(new Locale("nl", "NL"));
						usCollatorNL.setStrength(Collator.PRIMARY);
						Collator usCollatorPL = Collator.getInstance(new Locale("pl", "PL"));
						usCollatorPL.setStrength(Collator.PRIMARY);
						Collator usCollatorPT = Collator.getInstance(new Locale("pt", "PT"));
						usCollatorPT.setStrength(Collator.PRIMARY);
						Collator usCollatorRO = Collator.getInstance(new Locale("ro", "RO"));
						usCollatorRO.setStrength(Collator.PRIMARY);
						Collator usCollatorSL = Collator.getInstance(new Locale("sl", "SL"));
						usCollatorSL.setStrength(Collator.PRIMARY);
						Collator usCollatorSV = Collator.getInstance(new Locale("sv", "SV"));
						usCollatorSV.setStrength(Collator.PRIMARY);
						Collator usCollatorBG = Collator.getInstance(new Locale("bg", "BG"));
						usCollatorBG.setStrength(Collator.PRIMARY);
						Collator usCollatorCS = Collator.getInstance(new Locale("cs", "CS"));
						usCollatorCS.setStrength(Collator.PRIMARY);
						Collator usCollatorFI = Collator.getInstance(new Locale("fi", "FI"));
						usCollatorFI.setStrength(Collator.PRIMARY);
						Collator usCollatorEL = Collator.getInstance(new Locale("el", "EL"));
						usCollatorEL.setStrength(Collator.PRIMARY);
						Collator usCollatorHU = Collator.getInstance(new Locale("hu", "HU"));
						usCollatorHU.setStrength(Collator.PRIMARY);
						// Compared below, case-insensitively, against two-letter language codes.
						String defaultLocale = getDefaultLocale();
						if(pkgName.equals(WhatsAppName)){
							String WhatsAppText = "";
							try{
							if(intent.hasExtra("TickerTxt"))
							{
								String tickerTxt = intent.getStringExtra("TickerTxt");
								// A null ticker leaves WhatsAppText empty, and an empty type-3
								// send still follows.
								if(tickerTxt != null)
								{
									/*
									 * Hungarian ticker text with a phone number as sender
									 */
									if (tickerTxt.contains("+") && tickerTxt.contains("\u00fczenete")) {
										// Index 1 drops the first character, and the end index
										// keeps at most 12. For example, a 20-character ticker
										// yields characters 1 to 12. A ticker of 13 characters or
										// fewer keeps everything after the first.
										WhatsAppText = (tickerTxt.length() > 13) ? tickerTxt.substring(1, 13) : tickerTxt.substring(1);
										// Removes every character outside U+0000 to U+007F,
										// including direction marks such as U+202A. For example,
										// "Zoë +36" becomes "Zo +36".
										WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
									} else if(tickerTxt.contains("\u00fczenete")){ /* Hungarian ticker text with a contact name as sender */
										if(isInputValid("[A-Za-z0-9,\\s#\\-.]+","")){
											// Keeps everything before the first occurrence of the
											// marker word as the sender.
											WhatsAppText = tickerTxt.substring(0,tickerTxt.indexOf("\u00fczenete"));
										}else{
											WhatsAppText = tickerTxt.substring(0,tickerTxt.indexOf("\u00fczenete"));
											// Same sender cut as above, with non-ASCII characters
											// then removed.
											WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
										}
									} else if(usCollatorHU.compare("", "\u00fczenete")==0){ /* Same as above Hungarian language */ 
										if(isInputValid("[A-Za-z0-9,\\s#\\-.]+","")){
											WhatsAppText = tickerTxt.substring(0,tickerTxt.indexOf("\u00fczenete"));
										}else{
											WhatsAppText = tickerTxt.substring(0,tickerTxt.indexOf("\u00fczenete"));
											WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
										}
									}
									else {
										// The plus sign is escaped because split takes a regular
										// expression. With no '+' in the ticker, splitText[0] is
										// the whole ticker. If that first part has no space,
										// lastIndexOf gives -1, substring throws, and the catch
										// below sends an empty type-3 text.
										String[] splitText = tickerTxt.split("\\+");
										String mobileNum = splitText[0];
										mobileNum = mobileNum.substring(0, mobileNum.lastIndexOf(" "));
										/*English ticker text with a phone number as sender*/
										if (tickerTxt.contains("Message from ") && tickerTxt.contains("+")) {
											// "Message from " is 13 characters long, so 14 also
											// drops the character that follows it in the
											// phone-number form.
											WhatsAppText = tickerTxt.substring(14, tickerTxt.length());
										}else if(tickerTxt.contains("Message from ")){ /*English ticker text with a contact name as sender*/
											if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",tickerTxt)){
												// Index 13 removes exactly the 13-character prefix
												// and keeps the contact name.
												WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
											}else{
												WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
												WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
											}
										}else if(defaultLocale.equalsIgnoreCase("sk")){
											// The prefix is cut at a fixed width and the rest
											// starts one character later. A ticker shorter than
											// the cut throws StringIndexOutOfBoundsException,
											// which the catch turns into an empty send. The same
											// pattern holds in every language branch below.
											String temp = tickerTxt.substring(0, 22);
											String temp1 = tickerTxt.substring(23, tickerTxt.length());
											if (usCollator.compare(temp.trim(), "\u202aSpr\u00e1va od pou\u017e\u00edvate\u013ea")==0 && tickerTxt.contains("+")) {
												// The phone-number form starts one character later
												// than the contact-name form, so the character right
												// after the prefix is dropped as well.
												WhatsAppText = tickerTxt.substring(23, tickerTxt.length());
											}else if(usCollator.compare(temp.trim(), "\u202aSpr\u00e1va od pou\u017e\u00edvate\u013ea")==0){
												// Text that already matches the plain-ASCII pattern
												// is kept as is. Otherwise the same cut is made and
												// non-ASCII characters are stripped.
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){ /*Slovak language*/
													WhatsAppText = tickerTxt.substring(22, tickerTxt.length());
												}else if(usCollator.compare(temp.trim(), "\u202aSpr\u00e1va od pou\u017e\u00edvate\u013ea")==0){
													WhatsAppText = tickerTxt.substring(22, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");

												}
											}else{
												// An unrecognized prefix for this locale sends empty
												// text rather than the raw ticker.
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("da")){
											String temp = tickerTxt.substring(0, 11);
											String temp1 = tickerTxt.substring(12, tickerTxt.length());
											if (usCollatorDA.compare(splitText[0], "Besked fra")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(12, tickerTxt.length());
											}else if(usCollatorDA.compare(temp.trim(), "Besked fra")==0){
												/*Danish language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(11, tickerTxt.length());
												}else if(usCollatorDA.compare(temp.trim(), "Besked fra")==0){
													WhatsAppText = tickerTxt.substring(11, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("de")){
											String temp = tickerTxt.substring(0, 13);
											String temp1 = tickerTxt.substring(14, tickerTxt.length());
											if (usCollatorDE.compare(temp.trim(), "Nachricht von\u202a")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(15, tickerTxt.length());
											}else if(usCollatorDE.compare(temp.trim(), "Nachricht von")==0){ /*German language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
												}else if(usCollatorDE.compare(temp.trim(), "Nachricht von\u202a")==0){
													WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("es")){
											String temp = tickerTxt.substring(0, 11);
											String temp1 = tickerTxt.substring(12, tickerTxt.length());
											if (usCollatorES.compare(temp.trim(), "Mensaje de")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(12, tickerTxt.length());
											}else if(usCollatorES.compare(temp.trim(), "Mensaje de")==0){
												/*Spanish language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(11, tickerTxt.length());
												}else if(usCollatorES.compare(temp.trim(), "Mensaje de")==0){
													WhatsAppText = tickerTxt.substring(11, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("fr")){
											String temp = tickerTxt.substring(0, 11);
											String temp1 = tickerTxt.substring(12, tickerTxt.length());
											if (usCollatorFR.compare(temp.trim(), "\u202aMessage de")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(12, tickerTxt.length());
											}else if(usCollatorFR.compare(temp.trim(), "\u202aMessage de")==0){
												/*French language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(11, tickerTxt.length());
												}else if(usCollatorFR.compare(temp.trim(), "\u202aMessage de")==0){
													WhatsAppText = tickerTxt.substring(11, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("it")){
											String temp = tickerTxt.substring(0, 13);
											String temp1 = tickerTxt.substring(14, tickerTxt.length());
											if (usCollatorIT.compare(temp.trim(), "\u202aMessaggio da")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(14, tickerTxt.length());
											}else if(usCollatorIT.compare(temp.trim(), "\u202aMessaggio da")==0){
												/*Italian language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
												}else if(usCollatorIT.compare(temp.trim(), "\u202aMessaggio da")==0){
													WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("nl")){
											String temp = tickerTxt.substring(0, 12);
											String temp1 = tickerTxt.substring(13, tickerTxt.length());
											if (usCollatorNL.compare(temp.trim(), "\u202aBericht van")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
											}else if(usCollatorNL.compare(temp.trim(), "Bericht van")==0){
												/*Dutch language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(12, tickerTxt.length());
												}else if(usCollatorNL.compare(temp.trim(), "Bericht van")==0){
													WhatsAppText = tickerTxt.substring(12, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("pl")){
											String temp = tickerTxt.substring(0, 13);
											String temp1 = tickerTxt.substring(14, tickerTxt.length());
											if (usCollatorPL.compare(temp.trim(), "\u202a\u202aWiadomo\u015b\u0107 od")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(14, tickerTxt.length());
											}else if(usCollatorPL.compare(temp.trim(), "\u202aWiadomo\u015b\u0107 od")==0){
												/*Polish language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
												}else if(usCollatorPL.compare(temp.trim(), "\u202aWiadomo\u015b\u0107 od")==0){
													WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("pt")){
											String temp = tickerTxt.substring(0, 12);
											String temp1 = tickerTxt.substring(13, tickerTxt.length());
											if (usCollatorPT.compare(temp.trim(), "\u202a\u202a\u202aMensagem de")==0 && tickerTxt.contains("+")) {
											WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
											}else if(usCollatorPT.compare(temp.trim(), "\u202aMensagem de")==0){
												/*Portuguese language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(12, tickerTxt.length());
												}else if(usCollatorPT.compare(temp.trim(), "\u202aMensagem de")==0){
													WhatsAppText = tickerTxt.substring(12, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("ro")){
											String temp = tickerTxt.substring(0, 12);
											String temp1 = tickerTxt.substring(13, tickerTxt.length());
											if (usCollatorRO.compare(temp.trim(), "\u202a\u202a\u202a\u202aMesaj de la")==0 && tickerTxt.contains("+")) {
											WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
											}else if(usCollatorRO.compare(temp.trim(), "\u202aMesaj de la")==0){
												/*Romanian language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(12, tickerTxt.length());
												}else if(usCollatorRO.compare(temp.trim(), "\u202a\u202aMesaj de la")==0){
													WhatsAppText = tickerTxt.substring(12, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("sl")){
											String temp = tickerTxt.substring(0, 13);
											String temp1 = tickerTxt.substring(14, tickerTxt.length());
											if (usCollatorSL.compare(temp.trim(), "\u202a\u202a\u202a\u202aSporo\u010dilo od")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(14, tickerTxt.length());
											}else if(usCollatorSL.compare(temp.trim(), "Sporo\u010dilo od")==0){
												/*Slovene language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
												}else if(usCollatorSL.compare(temp.trim(), "Sporo\u010dilo od")==0){
													WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("sv")){
											String temp = tickerTxt.substring(0, 16);
											String temp1 = tickerTxt.substring(17, tickerTxt.length());
											if (usCollatorSV.compare(temp.trim(), "Meddelande fr\u00e5n")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(17, tickerTxt.length());
											}else if(usCollatorSV.compare(temp.trim(), "Meddelande fr\u00e5n")==0){
												/*Swedish language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(16, tickerTxt.length());
												}else if(usCollatorSV.compare(temp.trim(), "Meddelande fr\u00e5n")==0){
													WhatsAppText = tickerTxt.substring(16, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("bg")){
											String temp = tickerTxt.substring(0, 13);
											String temp1 = tickerTxt.substring(14, tickerTxt.length());
											if (usCollatorBG.compare(temp.trim(), "\u0421\u044a\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0442")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(14, tickerTxt.length());
											}else if(usCollatorBG.compare(temp.trim(), "\u0421\u044a\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0442")==0){
												/*Bulgarian language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
												}else if(usCollatorBG.compare(temp.trim(), "\u0421\u044a\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0442")==0){
													WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("cs")){
											String temp = tickerTxt.substring(0, 20);
											String temp1 = tickerTxt.substring(21, tickerTxt.length());
											if (usCollatorCS.compare(temp.trim(), "\u202aZpr\u00e1va od u\u017eivatele")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(21, tickerTxt.length());
												
											}else if(usCollatorCS.compare(temp.trim(), "\u202aZpr\u00e1va od u\u017eivatele")==0){
												/*Czech language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(20, tickerTxt.length());
												}else if(usCollatorCS.compare(temp.trim(), "\u202aZpr\u00e1va od u\u017eivatele")==0){
													WhatsAppText = tickerTxt.substring(20, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("fi")){
											String temp = tickerTxt.substring(0, 18);
											String temp1 = tickerTxt.substring(19, tickerTxt.length());
											if (usCollatorFI.compare(temp.trim(), "Viesti henkil\u00f6lt\u00e4")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(19, tickerTxt.length());
											}else if(usCollatorFI.compare(temp.trim(), "\u202aViesti henkil\u00f6lt\u00e4")==0){
												/*Finnish language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(18, tickerTxt.length());
												}else if(usCollatorFI.compare(temp.trim(), "\u202aViesti henkil\u00f6lt\u00e4")==0){
													WhatsAppText = tickerTxt.substring(18, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("el")){
											String temp = tickerTxt.substring(0, 11);
											String temp1 = tickerTxt.substring(12, tickerTxt.length());
											if (usCollatorEL.compare(temp.trim(), "\u039c\u03ae\u03bd\u03c5\u03bc\u03b1 \u03b1\u03c0\u03cc")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(12, tickerTxt.length());
											}else if(usCollatorEL.compare(temp.trim(), "\u039c\u03ae\u03bd\u03c5\u03bc\u03b1 \u03b1\u03c0\u03cc")==0){
												/*Greek language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(11, tickerTxt.length());
												}else if(usCollatorEL.compare(temp.trim(), "\u202a\u039c\u03ae\u03bd\u03c5\u03bc\u03b1 \u03b1\u03c0\u03cc")==0){
													WhatsAppText = tickerTxt.substring(11, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}
									} 
								}
								
							}
							Log.e("OtherNotificationReceiver ", "pkgName: " + pkgName);
							log.debug(TAG + " : Notification Listener request(onReceive- OtherNotificationReceiver : "+ pkgName +") : Ready to write data on SAS89");
							// The text is capped at 12 characters before sending. A 20-character
							// name keeps only its first 12. Shorter text goes through unchanged.
							if(WhatsAppText.length() > 12){
								// subSequence keeps the first 12 characters.
								WhatsAppText = WhatsAppText.subSequence(0, 12).toString();
							}
							// Type 3 is used for the WhatsAppName branch, and the length passed
							// always equals the array length. An empty ticker sends length 0.
							sendCallAndTextNotifications(3, WhatsAppText.toCharArray().length,WhatsAppText.toCharArray());
							}catch (Exception e) {
									log.error("Error while sending whatsApp Notification");
									sendCallAndTextNotifications(3, "".toCharArray().length, "".toCharArray());
							}
							
						}else if(pkgName.equals(FacebookMsgName)){
							if (title != null) {
								// The message is appended after a single space only when it is
								// present, so a null message adds nothing.
								String facebookNoti = title + ((message != null) ? " " + message : "");
								// Same 12-character cap as the other branch. For example, title
								// "Anna" and message "Hello there!" give "Anna Hello there!" (17
								// characters), which is sent as "Anna Hello t".
								facebookNoti = (facebookNoti.length() > 12) ? facebookNoti.subSequence(0, 12).toString() : facebookNoti;
								callerName = facebookNoti.toCharArray();
							} else if(message != null) {
								// With no title, the message alone is capped at 12 characters.
								message = (message.length() > 12) ? message.subSequence(0, 12).toString() : message;
								callerName = message.toCharArray();
							} else {
								// When both title and message are null, an empty array is sent, so
								// the length passed is 0 rather than a null array.
								callerName = new char[0];
							}
							Log.d("OtherNotificationReceiver ", "pkgName: " + pkgName);
							log.debug(TAG + " : Notification Listener request(onReceive- OtherNotificationReceiver : "+ pkgName +") : Ready to write data on SAS89");
							// Type 7 is used for the FacebookMsgName branch. The static callerName
							// is read right after it is written on this same path.
							sendCallAndTextNotifications(7, ScannerServiceSAS89.callerName.length, ScannerServiceSAS89.callerName);
						}
					}
				}
			}
		}
	}

}
