// Part of the stand-in IBM i host (see StandinHost), which plays the host for this project; not part of the product.
package standin;

import java.io.IOException;

/**
 * What a hub connection turns into after the handshake, picked by its first request
 * (HubConnection.run): an ILE debug session (500), later a PASE debug session (527) and a Debug
 * Manager registration (1, 2). Each gets the connection's requests in order.
 */
public abstract class Session
{
	protected StandinHost m_host;
	protected HubConnection m_conn;

	public Session(StandinHost host, HubConnection conn)
	{
		m_host = host;
		m_conn = conn;
	}

	/** Answers one request; body holds exactly the request's bytes. */
	public abstract void request(int type, Wire.In body) throws IOException;

	/** The connection is gone. */
	public void closed()
	{
	}
}
