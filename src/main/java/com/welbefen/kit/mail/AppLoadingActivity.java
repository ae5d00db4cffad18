/*
 * Entry activity for the mail module, with two roles picked by its intent extras. Launched through
 * start or loadApp, it stores any app info passed in, then either opens a stored account's
 * messages or starts basic account setup, and finishes. Launched through startCheck, it stays open
 * while AccountSetupCheckSettings checks the incoming server and then the outgoing one, reacting
 * to each result in onActivityResult. The account being checked is kept in the static mAccount, so
 * startCheck must run before those results come back.
 */
package com.welbefen.kit.mail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welbefen.kit.AccountIdentity;
import com.welbefen.kit.AccountStore;
import com.welbefen.kit.FolderMessage;
import com.welbefen.kit.LocalSearch;
import com.welbefen.kit.MailSettings;
import com.welbefen.kit.PreferenceDatabase;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.activity.FolderList;
import com.welbefen.kit.mail.k9.activity.MessageList;
import com.welbefen.kit.mail.k9.activity.UpgradeDatabases;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupBasics;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupNames;

import java.util.ArrayList;
import java.util.List;

public class AppLoadingActivity extends BaseActivity {

	/**
	 * Becomes true after the first RESULT_OK, which comes from the incoming check. The next
	 * RESULT_OK then counts as the outgoing check passing and completes setup.
	 */
	private boolean mCheckedIncoming = false;

	/**
	 * Persists the account store before launching. Without an "account" extra, onCreate takes its
	 * open-or-setup branch and uses mail_accout_id to pick which account to open.
	 */
	public static void start( Context context, MXAppInfo app, String mail_accout_id ) {
		AccountStore.getInstance( context ).persist();
		Intent intent = new Intent( context, AppLoadingActivity.class );
		intent.putExtra( "mail_accout_id", mail_accout_id );
		if ( app != null )
			intent.putExtra( "mail_app", app );
		context.startActivity( intent );
	}

	/**
	 * Writes the static mAccount that onActivityResult later saves. It passes only the UUID and
	 * direction in the intent, and onCreate needs both to start the check flow.
	 */
	public static void startCheck( Context context, Account account, String mail_accout_id, AccountSetupCheckSettings.CheckDirection checkDirection ) {
		mAccount = account;
		MailSettings.markSetupStarted( context );
		Intent intent = new Intent( context, AppLoadingActivity.class );
		intent.putExtra( "account", account.getUuid() );
		intent.putExtra( "checkDirection", checkDirection );
		context.startActivity( intent );
	}

	/**
	 * Queue a single account.
	 * 
	 * @param account
	 *            The account to process.
	 */
	private void queueAccount( Account account ) {
		// processAccounts takes a list, so a single account is wrapped in a one-element list
		// first.
		List<Account> accountList = new ArrayList<Account>();
		accountList.add( account );
		processAccounts( accountList );
	}

	private void processAccounts( List<Account> accountList ) {
	}

	/**
	 * Returns false and opens nothing for a disabled account, which is queued instead, or an
	 * unavailable one, which shows a toast. Otherwise it opens the folder list or a message list
	 * and returns true. A FolderMessage opens its own search directly.
	 */
	private boolean openAccount( AccountIdentity accountIdentity ) {
		if ( accountIdentity instanceof FolderMessage ) {
			MessageList.displaySearch( this, ( ( FolderMessage ) accountIdentity ).getSearch(), false, false );
		} else {
			Account account = ( Account ) accountIdentity;
			if ( !account.isEnabled() ) {
				queueAccount( account );
				return false;
			} else if ( !account.isAvailable( this ) ) {
				String name = getString( R.string.mx_mail_account_unavailable, accountIdentity.getDescription() );
				Toast.makeText( getApplication(), name, Toast.LENGTH_SHORT ).show();
				Log.i( "MXMail", "refusing to open account that is not available" );
				return false;
			} else if ( "-NONE-".equals( account.getFolderName() ) ) {
				// An account whose folder name is the literal "-NONE-" has no folder to show, so
				// the folder list opens instead.
				FolderList.start( this, account );
			} else {
				// The search is limited to this account's UUID and its folder. The message list is
				// posted 50 ms later on the main looper, so it runs after onCreate has returned
				// and called finish().
				final LocalSearch search = new LocalSearch( account.getFolderName() );
				search.addFolder( account.getFolderName() );
				search.addAccount( account.getUuid() );
				new Handler( getMainLooper() ).postDelayed( new Runnable() {
					@Override
					public void run() {
						MessageList.displaySearch( AppLoadingActivity.this, search, false, true );
					}
				}, 50 );
			}

		}

		return true;
	}

	/**
	 * Same as start, but without an account id, so onCreate opens the first stored account.
	 */
	public static void loadApp( Context context, MXAppInfo app ) {
		AccountStore.getInstance( context ).persist();
		Intent intent = new Intent( context, AppLoadingActivity.class );
		if ( app != null )
			intent.putExtra( "mail_app", app );
		context.startActivity( intent );
	}

	/**
	 * Static, so it is shared by the static startCheck and the instance that receives the check
	 * results.
	 */
	private static Account mAccount;

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent intent ) {
		Log.i( "Hyman_mail", "[AppLoadingActivity][onActivityResult]" );
		// Cancelled or failed results are ignored and the activity stays open. The first success
		// starts the outgoing check for the same account without prompting.
		if ( resultCode == RESULT_OK ) {
			Log.i( "Hyman_mail", "[AppLoadingActivity][onActivityResult]mCheckedIncoming:" + mCheckedIncoming );
			if ( !mCheckedIncoming ) {
				mCheckedIncoming = true;
				AccountSetupCheckSettings.start( this, mAccount, AccountSetupCheckSettings.CheckDirection.OUTGOING, false );
			} else {
				// After both checks pass, the email address becomes the description and the
				// account is saved in both places. If a current user is known, their name is used
				// and the app reloads. Otherwise AccountSetupNames asks for a name.
				mAccount.setDescription( mAccount.getEmail() );
				mAccount.saveAccount( this );
				mAccount.saveToStore( AccountStore.getInstance( this ) );
				MXMail.setServicesEnabled( this );
				MXCurrentUser currentUser = MXAPI.getInstance( this ).currentUser();
				if ( currentUser != null ) {
					mAccount.setName( currentUser.getName() );
					mAccount.saveToStore( AccountStore.getInstance( this ) );
					loadApp( this, null );
				} else {
					AccountSetupNames.start( this, mAccount );
				}
				finish();
			}
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		String accountUuid = getIntent().getStringExtra( "account" );
		AccountSetupCheckSettings.CheckDirection checkDirection = ( AccountSetupCheckSettings.CheckDirection ) getIntent().getSerializableExtra( "checkDirection" );
		// Both the account UUID and the check direction are needed for the check flow. If either
		// is missing, this is a plain launch.
		if ( TextUtils.isEmpty( accountUuid ) || checkDirection == null ) {
			Account[] accountList = AccountStore.getInstance( this ).getAccounts();
			Intent intent = getIntent();
			String mailAccount = intent.getStringExtra( "mail_accout_id" );
			MXAppInfo app = ( MXAppInfo ) intent.getSerializableExtra( "mail_app" );
			if ( app != null ) {
				PreferenceDatabase.getInstance( this ).setAppInfoAvatar( app.getAvatarUrl(), "mail" );
				PreferenceDatabase.getInstance( this ).setCustomConversationDisplayOrder( app.getChatDisplayOrder(), "mail" );
			}
			boolean setupDone = MailSettings.isSetupDone( this );
			// The open path runs for an "importSettings" action, or when at least one account
			// exists and setup is not marked done. Example: with 2 accounts and setup not done, it
			// opens an account. With 0 accounts and no import, it goes to AccountSetupBasics.
			if ( "importSettings".equals( intent.getAction() ) || ( accountList.length >= 1 && !setupDone ) ) {
				// When a database upgrade is needed, this activity just finishes.
				if ( UpgradeDatabases.upgradeIfNeeded( this, intent ) ) {
					finish();
				} else {
					// A missing "startup" extra counts as true.
					final boolean startup = intent.getBooleanExtra( "startup", true );
					if ( startup && accountList.length > 0 ) {
						// Every stored account whose email equals the requested id is opened. If
						// none matches, nothing opens and the activity still finishes.
						if ( mailAccount != null && !"".equals( mailAccount ) ) {
							for ( int index = 0; index < accountList.length; index++ ) {
								if ( accountList[ index ].getEmail().equals( mailAccount ) ) {
									openAccount( accountList[ index ] );
								}
							}
						} else {
							openAccount( accountList[ 0 ] );
						}
					}
					finish();
				}
			} else {
				// Setup starts 50 ms later through the main looper, after finish() below has
				// already been called.
				new Handler( getMainLooper() ).postDelayed( new Runnable() {
					@Override
					public void run() {
						AccountSetupBasics.start( AppLoadingActivity.this );
					}
				}, 50 );
				finish();
			}
		} else {
			// Begins the check chain with the incoming server. The account passed here comes from
			// the store by UUID, while the results are applied to the static mAccount.
			AccountSetupCheckSettings.start( this, AccountStore.getInstance( this ).getAccount( accountUuid ), AccountSetupCheckSettings.CheckDirection.INCOMING, false );
		}
	}
}
