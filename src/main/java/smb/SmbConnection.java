/*
 * Holds one SMB login and the single client, session and disk share it currently has open,
 * building them on demand. getShare is the entry point: it reuses the cached share when the name
 * matches and it is still connected. Otherwise it closes the old share, calls getAuthSession to
 * build a fresh client and authenticated session, and connects the requested share. The session,
 * share and client fields are shared state, so callers on one connection always see the most
 * recent share.
 */
package smb;

import android.util.Log;

import app.model.ItemLabel;

import java.util.concurrent.TimeUnit;

import com.hierynomus.protocol.commons.socket.ProxySocketFactory;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.SmbConfig;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;

import lombok.SneakyThrows;

public final class SmbConnection extends ItemLabel {
    public SmbCredentials credentials;
    public String host;
    public Session session = null;
    public DiskShare share = null;
    private SMBClient client = null;

    public SmbConnection(SmbCredentials info) {
        this.credentials = info;
        // Only the server part of the host string is used for connecting, so "server/share/dir"
        // gives "server".
        this.host = info.host.split("/")[0];
    }
    @SneakyThrows
    public void closeShare() {
        Log.v("SmbAuthentication","closeShare "+this.host+","+this.credentials.user+","+this.share.toString() );
        this.share.close();
        this.share = null;
    }



    @SneakyThrows
    public Session getAuthSession() {
        Log.v("SmbAuthentication","\tgetAuthSession "+this.host+","+this.credentials.user);
        Long TIMEOUT = new Long(120);
        TimeUnit unit = TimeUnit.SECONDS;
        // The socket factory gets a 10000 ms connect timeout, separate from the 120-second request
        // and socket read timeouts set below.
        ProxySocketFactory c = new ProxySocketFactory(10000);
        SmbConfig.Builder builder = SmbConfig.builder();
        builder.withSocketFactory(c);
        builder.withTimeout(TIMEOUT,unit);
        builder.withSoTimeout(TIMEOUT,unit);
        // Multi-protocol negotiation lets the client open with an SMB1-style negotiate request,
        // which some servers need before they agree on an SMB2 dialect.
        builder.withMultiProtocolNegotiate(true);
        SmbConfig config = builder.build();
        // Any previous client is closed before a new one replaces it, so each connection object
        // holds at most one live client.
        if (this.client != null) {
            this.client.close();
        }
        SMBClient client = new SMBClient(config);
        this.client = client;



        // Connects to the bare host, then authenticates with user, password characters and domain;
        // a null domain is passed through as null.
        this.session = client.connect(this.host).authenticate(new AuthenticationContext(this.credentials.user,this.credentials.password.toCharArray(),(this.credentials.domain==null)?null:(this.credentials.domain!=null)?this.credentials.domain:""));

        Log.v("SmbAuthentication","\tgetAuthSession session acquired, "+session.toString());
        return this.session;

    }
    public @Override
    String getLabel() {
        // The label is the credentials' connection key, so two connections with identical login
        // fields share a label.
        return this.credentials.connectionKey();
    }

    @SneakyThrows
    public DiskShare getShare(String shareName) {
        Log.v("SmbAuthentication","getshare "+shareName);
        // Reuse needs both a matching share name and a live connection; a matching but
        // disconnected share falls through to a full reconnect.
        if(this.share != null  && this.share.getSmbPath().getShareName().equals(shareName) ) {
            if(this.share.isConnected()) {
                Log.v("SmbAuthentication","share "+shareName+" is already connected");
                return this.share;
            } else {
                Log.v("SmbAuthentication","share "+shareName+" is not same as already connected/not connected, getting new session ");
                // Closing the stale share before re-authenticating keeps the old handle from
                // lingering once the share field is overwritten.
                if(this.share!=null) {this.share.close();}
                session = this.getAuthSession();
                this.share = (DiskShare)session.connectShare(shareName);
                Log.v("SmbAuthentication","share "+this.share.toString()+" new share created");
                return this.share;
            }

        } else {
            Log.v("SmbAuthentication","share "+shareName+" is not same as already connected/not connected, getting new session ");
            if(this.share!=null) {this.share.close();}
            session = this.getAuthSession();
            this.share = (DiskShare)session.connectShare(shareName);
            Log.v("SmbAuthentication","share "+this.share.toString()+" new share created");
            return this.share;
        }
    }

}
