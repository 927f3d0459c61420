package smb;

import android.util.Log;

import app.model.ItemLabel;

import java.util.concurrent.TimeUnit;

public final class SmbConnection extends ItemLabel {
    public SmbCredentials credentials;
    public String host;
    public if_.c_2 session = null;
    public jf.c_2 share = null;

    public SmbConnection(SmbCredentials info) {
        this.credentials = info;
        // Only the part before the first slash is used as the host, so "server/share" connects to
        // "server".
        this.host = info.host.split("/")[0];
    }
    public void closeShare() {
        // Throws if no share is open, since share is dereferenced for logging and closing.
        Log.v("SmbAuthentication","closeShare "+this.host+","+this.credentials.user+","+this.share.toString() );
        this.share.close();
        this.share = null;
    }



    /**
     * Each call builds a new client with 120 second timeouts and replaces the stored session.
     */
    public if_.c_2 getAuthSession() {
        Log.v("SmbAuthentication","\tgetAuthSession "+this.host+","+this.credentials.user);
        Long TIMEOUT = new Long(120);
        TimeUnit unit = TimeUnit.SECONDS;
        ue.a_2 c = new ue.a_2(10000);
        bf.d_2.b_2 builder = bf.d_2.a();
        builder.a.c = c;
        builder.c(TIMEOUT,unit);
        builder.b(TIMEOUT,unit);
        builder.a.h = true;
        bf.d_2 config = builder.a();
        bf.c_2 client = new bf.c_2(config);



        // A null domain stays null; any other domain is passed unchanged, so the empty-string
        // branch is never reached.
        this.session = client.a(this.host).b(new cf.b_2(this.credentials.user,this.credentials.password.toCharArray(),(this.credentials.domain==null)?null:(this.credentials.domain!=null)?this.credentials.domain:""));

        Log.v("SmbAuthentication","\tgetAuthSession session acquired, "+session.toString());
        return this.session;

    }
    public @Override
    String getLabel() {
        return this.credentials.connectionKey();
    }

    public jf.c_2 getShare(String shareName) {
        Log.v("SmbAuthentication","getshare "+shareName);
        // The cached share is reused only when its name matches and its closed flag is not set.
        if(this.share != null  && this.share.m.b.equals(shareName) ) {
            if(!this.share.y.get()) {
                Log.v("SmbAuthentication","share "+shareName+" is already connected");
                return this.share;
            } else {
                Log.v("SmbAuthentication","share "+shareName+" is not same as already connected/not connected, getting new session ");
                // The old share is closed before a new session is opened, so only one share stays
                // open per connection.
                if(this.share!=null) {this.share.close();}
                session = this.getAuthSession();
                this.share = (jf.c_2)session.b(shareName);
                Log.v("SmbAuthentication","share "+this.share.toString()+" new share created");
                return this.share;
            }

        } else {
            // A different share name, or no share yet, always costs a fresh authenticated session.
            Log.v("SmbAuthentication","share "+shareName+" is not same as already connected/not connected, getting new session ");
            if(this.share!=null) {this.share.close();}
            session = this.getAuthSession();
            this.share = (jf.c_2)session.b(shareName);
            Log.v("SmbAuthentication","share "+this.share.toString()+" new share created");
            return this.share;
        }
    }

}
