/*
 * Form for the incoming mail server of a stored account, with IMAP and POP3 buttons, username,
 * password, server, port and a security spinner. onCreate decodes the account's store URI to fill
 * the form, and onPostCreate attaches listeners that enable Next only when the form is complete.
 * The protocol and security choices drive the default port through plainPort, securePort and
 * portForSecurity. Next builds a new store URI and starts AccountSetupCheckSettings for the
 * incoming direction. A successful result either saves and closes (ACTION_EDIT) or derives SMTP
 * settings from the same credentials and moves on to AccountSetupOutgoing.
 */
package com.welbefen.kit.mail.account;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.AccountStore;
import com.welbefen.kit.InputValidator;
import com.welbefen.kit.R;
import com.welbefen.kit.ServerSettings;
import com.welbefen.kit.ServerUriEncoder;
import com.welbefen.kit.StoreUriCodec;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.activity.K9Activity;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupOutgoing;
import com.welbefen.kit.mail.k9.mail.AuthType;
import com.welbefen.kit.mail.k9.mail.ConnectionSecurity;
import com.welbefen.kit.mail.k9.service.MailService;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class AccountSetupActivity extends K9Activity implements View.OnClickListener {

	private static final String ACCOUNT_EXTRA = "account";

	private static final String MAKE_DEFAULT_EXTRA = "makeDefault";

	private static final String STATE_SECURITY_POSITION = "stateSecurityTypePosition";

	private static final String STATE_AUTH_TYPE_POSITION = "authTypePosition";

	/**
	 * Standard plain and SSL ports for POP3 (110, 995) and IMAP (143, 993). They are copied into
	 * plainPort and securePort whenever a protocol is chosen.
	 */
	private static final String POP3_PORT = "110";

	private static final String POP3_SSL_PORT = "995";

	private static final String IMAP_PORT = "143";

	private static final String IMAP_SSL_PORT = "993";

	/**
	 * The ACTION_EDIT action set here makes onActivityResult save and finish, instead of going on
	 * to outgoing setup.
	 */
	public static Intent createIntent( Context context, Account account ) {
		Intent intent = new Intent( context, AccountSetupActivity.class );
		intent.setAction( Intent.ACTION_EDIT );
		intent.putExtra( ACCOUNT_EXTRA, account.getUuid() );
		return intent;
	}
	/**
	 * Empty until a protocol is chosen in onCreate or by a button. Until then portForSecurity
	 * yields an empty port.
	 */
	private String plainPort = "";
	private String securePort = "";

	private ConnectionSecurity[] securityTypes = ConnectionSecurity.values();

	private ArrayAdapter<AuthType> authTypeAdapter;

	private Button imapButton;

	private Button pop3Button;

	/**
	 * Server text kept per protocol, so switching between IMAP and POP3 swaps the server field
	 * between the two remembered values.
	 */
	private String popServer = "";

	private String imapServer = "";

	private ActionBar actionBar;

	private EditText usernameInput;

	private EditText passwordInput;

	private EditText serverInput;

	private EditText portInput;

	private Spinner securitySpinner;

	private Button nextButton;

	private String storeType;

	private Account mAccount;

	private boolean makeDefault;

	/**
	 * Last security position seen by updateNextButton. The spinner listener compares against it,
	 * so re-selecting the same position does not reset the port.
	 */
	private int securityPosition;

	public static void start( Activity context, Account account ) {
		context.startActivity( createIntent( context, account ) );
	}

	/**
	 * No action is set here, so a successful check continues to outgoing setup and passes
	 * makeDefault along.
	 */
	public static void startWithDefault( Activity context, Account account, boolean makeDefault ) {
		Intent intent = new Intent( context, AccountSetupActivity.class );
		intent.putExtra( AccountSetupActivity.ACCOUNT_EXTRA, account.getUuid() );
		intent.putExtra( AccountSetupActivity.MAKE_DEFAULT_EXTRA, makeDefault );
		context.startActivity( intent );

	}

	/**
	 * Only NONE security tells AuthType.PLAIN to show its insecure text in the auth type adapter.
	 * Every other security type clears it.
	 */
	private void applySecurityWarning( ConnectionSecurity type ) {
		switch ( type ) {
		case NONE: {
			AuthType.PLAIN.useInsecureText( true, authTypeAdapter );
			break;
		}
		default: {
			AuthType.PLAIN.useInsecureText( false, authTypeAdapter );
			break;
		}
		}
	}

	private void updateNextButton() {
		// Next is enabled only with a valid host, a non-empty port, and a username plus either a
		// password or security other than NONE. Example: username filled, password empty and
		// SSL/TLS selected gives enabled; the same with NONE gives disabled.
		boolean hasConnectionSecurity = ( ( ConnectionSecurity ) securitySpinner.getSelectedItem() != ConnectionSecurity.NONE );
		securityPosition = securitySpinner.getSelectedItemPosition();

		boolean usernameFilled = InputValidator.isFilled( usernameInput );
		boolean usernameAndPasswordFilled = usernameFilled && InputValidator.isFilled( passwordInput );

		boolean entireFormFilled = usernameAndPasswordFilled
				|| ( usernameFilled && hasConnectionSecurity );

		nextButton.setEnabled( InputValidator.isValidHost( serverInput ) && InputValidator.isFilled( portInput ) && entireFormFilled );
	}

	private void updatePort() {
		ConnectionSecurity selection = ( ConnectionSecurity ) securitySpinner.getSelectedItem();
		if ( selection == null ) {
			return;
		}
		applySecurityWarning( selection );
		// The watcher is detached while the port text is replaced, so this programmatic change
		// does not trigger updateNextButton. The spinner listener calls it explicitly afterwards.
		portInput.removeTextChangedListener( inputWatcher );
		String port = portForSecurity( selection );
		portInput.setText( port );
		portInput.addTextChangedListener( inputWatcher );
	}

	private String portForSecurity( ConnectionSecurity security ) {
		String port = "";
		// NONE and STARTTLS use the plain port, for example 143 for IMAP. SSL/TLS uses the secure
		// port, for example 993. Any other value logs an error and returns an empty string.
		switch ( security ) {
		case NONE:
		case STARTTLS_REQUIRED:
			port = plainPort;
			break;
		case SSL_TLS_REQUIRED:
			port = securePort;
			break;
		default:
			Log.e( "MXMail", "Unhandled ConnectionSecurity type encountered" );
		}

		return port;
	}

	private void setupActionBar() {
		actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled( true );
		actionBar.setIcon( R.drawable.mx_btn_back );
		actionBar.setCustomView( R.layout.mx_mail_actionbar_custom );
		actionBar.setDisplayHomeAsUpEnabled( false );
		actionBar.setHomeButtonEnabled( true );

		TextView title = ( TextView ) actionBar.getCustomView().findViewById( R.id.actionbar_title_first );
		title.setText( getString( R.string.mx_mail_account_setup_incoming_title ) );
	}

	private void showError( Exception e ) {
		Log.e( "MXMail", "Failure", e );
		String toastText = getString( R.string.mx_mail_account_setup_bad_uri, e.getMessage() );

		Toast toast = Toast.makeText( getApplication(), toastText, Toast.LENGTH_LONG );
		toast.show();
	}

	private void switchToImap() {
		// Switch to IMAP
		try {
			storeType = "IMAP";
			// The store and transport URIs are parsed and written back in string form, so a
			// malformed URI throws here. The catch then skips the server-field swap below.
			URI oldURI = new URI( mAccount.getStoreUri() );
			mAccount.setStoreUri( oldURI.toString() );
			URI oldTrans = new URI( mAccount.getTransportUri() );
			mAccount.setTransportUri( oldTrans.toString() );
			popServer = serverInput.getText().toString();
			serverInput.setText( imapServer );
			serverInput.setSelection( imapServer.length() );
		} catch ( Exception e ) {
			showError( e );
		}
	}

	private void switchToPop3() {
		// Switch to POP3
		try {
			storeType = "POP3";
			URI oldURI = new URI( mAccount.getStoreUri() );
			// The store scheme becomes "pop3+ssl+" and the transport scheme "smtp+tls+". User
			// info, host and port are kept, and path, query and fragment are dropped.
			URI newURI = new URI( "pop3+ssl+", oldURI.getUserInfo(), oldURI.getHost(), oldURI.getPort(), null, null, null );
			mAccount.setStoreUri( newURI.toString() );
			URI oldTrans = new URI( mAccount.getTransportUri() );
			URI newTrans = new URI( "smtp+tls+", oldTrans.getUserInfo(), oldTrans.getHost(), oldTrans.getPort(), null, null, null );
			mAccount.setTransportUri( newTrans.toString() );
			// The current server text is remembered as the IMAP server before the POP3 value is
			// shown.
			imapServer = serverInput.getText().toString();
			serverInput.setText( popServer );
			serverInput.setSelection( popServer.length() );
		} catch ( Exception e ) {
			showError( e );
		}
	}

	private void setupListeners() {
		securitySpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
				// Only a change of position updates the port and button. This keeps the restored
				// selection from overwriting a port loaded from the URI.
				if ( securityPosition != position ) {
					updatePort();
					updateNextButton();
				}
			}

			@Override
			public void onNothingSelected( AdapterView<?> arg0 ) {

			}
		} );

		usernameInput.addTextChangedListener( inputWatcher );
		passwordInput.addTextChangedListener( inputWatcher );
		serverInput.addTextChangedListener( inputWatcher );
		portInput.addTextChangedListener( inputWatcher );
	}

	protected void checkSettings() {
		try {
			ConnectionSecurity securityType = ( ConnectionSecurity ) securitySpinner.getSelectedItem();
			String username = usernameInput.getText().toString();
			AuthType authenticationType = AuthType.PLAIN;
			String password = null;
			if ( AuthType.EXTERNAL == authenticationType ) {
				password = null;
			} else {
				password = passwordInput.getText().toString();
			}
			String host = serverInput.getText().toString();
			// An empty port or one too large for an int throws NumberFormatException here. The
			// catch reports it through showError, and the check does not start.
			int port = Integer.parseInt( portInput.getText().toString() );
			String newStoreUri = null;

			Map<String, String> extra = null;
			// Only IMAP gets the extra settings with namespace auto-detection and path prefix. For
			// POP3, extra stays null.
			if ( "IMAP".equals( storeType ) ) {
				extra = new HashMap<String, String>();
				extra.put( "autoDetectNamespace", "true" );
				extra.put( "pathPrefix", "true" );
			}

			// The host and port are applied to the account, a store URI is rebuilt from the form,
			// and sync is enabled on mobile, WiFi and other networks before the incoming check
			// starts.
			mAccount.setServerSettings( host, port, AccountSetupCheckSettings.CheckDirection.INCOMING );
			ServerSettings newStorServerSettings = new ServerSettings( storeType, host, port, securityType, authenticationType, username, password, null, extra );

			newStoreUri = StoreUriCodec.createStoreUri( newStorServerSettings );
			mAccount.setStoreUri( newStoreUri );
			mAccount.setNetworkSync( "MOBILE", true );
			mAccount.setNetworkSync( "WIFI", true );
			mAccount.setNetworkSync( "OTHER", true );

			AccountSetupCheckSettings.start( this, mAccount, AccountSetupCheckSettings.CheckDirection.INCOMING, true );
		} catch ( Exception e ) {
			showError( e );
		}
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent intent ) {
		if ( resultCode == RESULT_OK ) {
			// Accounts opened through createIntent are only saved here. Push restarts only when
			// the remote store supports push and folder mode is not NONE. If the store lookup
			// fails, pushCapable stays false.
			if ( Intent.ACTION_EDIT.equals( getIntent().getAction() ) ) {
				// We're editing an existing account so we're done here.
				boolean pushCapable = false;
				try {
					pushCapable = mAccount.getRemoteStore().isPushCapable();
				} catch ( Exception e ) {
					Log.e( "MXMail", "Could not get remote store", e );
				}
				// trigger a restart of the push notification service
				if ( pushCapable && mAccount.getFolderMode() != Account.FolderMode.NONE ) {
					MailService.restartPush( this, null );
				}
				mAccount.saveAccount( this );
				mAccount.saveToStore( AccountStore.getInstance( this ) );
				finish();
			} else {
				try {
					// use the incoming credentials for the outgoing server
					String username = usernameInput.getText().toString();
					AuthType authenticationType = AuthType.PLAIN;
					String password = null;
					if ( AuthType.EXTERNAL == authenticationType ) {
						password = null;
					} else {
						password = passwordInput.getText().toString();
					}
					// The SMTP transport reuses the host and port of the current transport URI,
					// the incoming username and password, and SSL/TLS with PLAIN auth. If that URI
					// cannot be parsed, the transport is left unchanged and outgoing setup still
					// opens.
					URI uri = new URI( mAccount.getTransportUri() );

					ConnectionSecurity securityType = ConnectionSecurity.SSL_TLS_REQUIRED;

					ServerSettings settings = new ServerSettings( "SMTP", uri.getHost(), uri.getPort(), securityType, AuthType.PLAIN, username, password, null );

					String newTransportUri = ServerUriEncoder.encode( settings );
					mAccount.setTransportUri( newTransportUri );
				} catch ( URISyntaxException use ) {

				}
				AccountSetupOutgoing.start( this, mAccount, makeDefault );
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The account store is persisted before leaving by Back; the home button does the same.
		AccountStore.getInstance( this ).persist();
		super.onBackPressed();
	}

	@Override
	public void onClick( View view ) {
		try {
			// Both button ids run the same settings check. Exceptions thrown here are shown as a
			// toast instead of reaching the framework.
			if ( view.getId() == R.id.next || view.getId() == R.id.next_btn ) {
				checkSettings();
			}
		} catch ( Exception e ) {
			showError( e );
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.mx_activity_account_setup );

		usernameInput = ( EditText ) findViewById( R.id.account_username );
		passwordInput = ( EditText ) findViewById( R.id.account_password );

		serverInput = ( EditText ) findViewById( R.id.account_server );
		portInput = ( EditText ) findViewById( R.id.account_port );
		securitySpinner = ( Spinner ) findViewById( R.id.account_security_type );
		nextButton = ( Button ) findViewById( R.id.next_btn );
		nextButton.setOnClickListener( this );
		authTypeAdapter = AuthType.getArrayAdapter( this );

		imapButton = ( Button ) findViewById( R.id.mail_protocol_imap );
		pop3Button = ( Button ) findViewById( R.id.mail_protocol_pop3 );

		// The protocol buttons switch URIs and server text first, then set the ports and store
		// kind (2 for IMAP, 0 for POP3), and finally refill the port for the current security
		// choice.
		imapButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				switchToImap();
				imapButton.setSelected( true );
				pop3Button.setSelected( false );
				plainPort = IMAP_PORT;
				securePort = IMAP_SSL_PORT;
				mAccount.setStoreKind( 2 );
				updatePort();
			}

		} );

		pop3Button.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				switchToPop3();
				imapButton.setSelected( false );
				pop3Button.setSelected( true );
				plainPort = POP3_PORT;
				securePort = POP3_SSL_PORT;
				mAccount.setStoreKind( 0 );
				updatePort();
			}

		} );

		// The port field only accepts decimal digits.
		portInput.setKeyListener( DigitsKeyListener.getInstance( "0123456789" ) );
		String accountUuid = getIntent().getStringExtra( ACCOUNT_EXTRA );
		mAccount = AccountStore.getInstance( this ).getAccount( accountUuid );
		makeDefault = getIntent().getBooleanExtra( MAKE_DEFAULT_EXTRA, false );

		// Protocol is first guessed from a "pop3" scheme on the store URI. The store URI loaded
		// here is restored after switchToPop3, so decodeStoreUri below reads the saved settings.
		String loadedStoreUri = mAccount.getStoreUri();
		if ( !TextUtils.isEmpty( loadedStoreUri ) && loadedStoreUri.startsWith( "pop3" ) ) {
			imapButton.setSelected( false );
			pop3Button.setSelected( true );
			switchToPop3();
			mAccount.setStoreUri( loadedStoreUri );
		} else {
			imapButton.setSelected( true );
			pop3Button.setSelected( false );
			switchToImap();
		}

		// A saved instance state replaces the account taken from the intent with the account whose
		// UUID was saved.
		if ( savedInstanceState != null && savedInstanceState.containsKey( ACCOUNT_EXTRA ) ) {
			String uuid = savedInstanceState.getString( ACCOUNT_EXTRA );
			mAccount = AccountStore.getInstance( this ).getAccount( uuid );
		}
		try {
			// Every form field comes from the decoded store URI. A type other than POP3 or IMAP
			// throws, so showError runs and the rest of this block is skipped.
			ServerSettings settings = StoreUriCodec.decodeStoreUri( mAccount.getStoreUri() );
			if ( settings.username != null )
				usernameInput.setText( settings.username );

			if ( settings.password != null )
				passwordInput.setText( settings.password );

			storeType = settings.type;
			if ( "POP3".equals( settings.type ) ) {
				plainPort = POP3_PORT;
				securePort = POP3_SSL_PORT;
				mAccount.setStoreKind( 0 );
			} else if ( "IMAP".equals( settings.type ) ) {
				plainPort = IMAP_PORT;
				securePort = IMAP_SSL_PORT;
				mAccount.setStoreKind( 2 );
			} else {
				throw new Exception( "Unknown account type: " + mAccount.getStoreUri() );
			}
			ArrayAdapter<ConnectionSecurity> adapter = ConnectionSecurity.getArrayAdapter( this, securityTypes );
			securitySpinner.setAdapter( adapter );
			// A fresh start selects the security type decoded from the URI. A restored one reuses
			// the saved position. Passing false to setSelection skips animation.
			if ( savedInstanceState == null ) {
				securityPosition = adapter.getPosition( settings.connectionSecurity );
			} else {
				securityPosition = savedInstanceState.getInt( STATE_SECURITY_POSITION );
			}
			securitySpinner.setSelection( securityPosition, false );
			applySecurityWarning( settings.connectionSecurity );

			if ( settings.host != null ) {
				serverInput.setText( settings.host );
				imapServer = settings.host;
				popServer = settings.host;
			}
			// A port of -1 means the URI has none, so the default port for the selected security
			// is filled in.
			if ( settings.port != -1 ) {
				portInput.setText( Integer.toString( settings.port ) );
			} else {
				updatePort();
			}
		} catch ( Exception e ) {
			showError( e );
		}

		setupActionBar();
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean result = false;
		switch ( item.getItemId() ) {
		case android.R.id.home:
			AccountStore.getInstance( this ).persist();
			finish();
			result = true;
			break;
		}
		return result;
	}

	@Override
	protected void onPostCreate( Bundle savedInstanceState ) {
		super.onPostCreate( savedInstanceState );
		// Listeners are attached after onCreate has filled the fields. updateNextButton then sets
		// the initial enabled state of Next.
		setupListeners();
		updateNextButton();
	}

	@Override
	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		// The account UUID and security position are restored in onCreate. The auth type position
		// is always saved as 0.
		outState.putString( ACCOUNT_EXTRA, mAccount.getUuid() );
		outState.putInt( STATE_SECURITY_POSITION, securityPosition );
		outState.putInt( STATE_AUTH_TYPE_POSITION, 0 );
	}

	/**
	 * Shared by all four text fields. Every edit re-evaluates whether Next can be enabled.
	 */
	TextWatcher inputWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged( Editable arg0 ) {
			updateNextButton();
		}

		@Override
		public void beforeTextChanged( CharSequence arg0, int arg1, int arg2, int arg3 ) {
			// Do Nothing

		}

		@Override
		public void onTextChanged( CharSequence arg0, int arg1, int arg2, int arg3 ) {
			// Do Nothing
		}
	};
}
