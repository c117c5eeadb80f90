/*
 * Runs HTTP requests one at a time on a single background thread and reports each outcome to the
 * request's listener. enqueue lazily builds the shared instance, its queue and a maximum-priority
 * thread, then appends the request and notifies queueLock. run takes the oldest request under that
 * lock, waits while the queue is empty, and calls sendRequest. sendRequest opens the connection
 * directly or through AppConfig.gatewayUrl, applies headers, writes the body and reads the
 * response, passing the Packet to listener.deliver with kind 9 once the status is known and kind 1
 * on completion. run delivers kind 2, 3 or 7 for failures, cancellation and SecurityException, and
 * the static cancelled flag makes the next check inside sendRequest throw CancelException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpWorker implements Runnable
{
	// Internal state fields
	private static Vector pendingRequests = null;
	/**
	 * Guards pendingRequests and is the monitor the worker waits on and addToQueue notifies.
	 */
	private static Object queueLock = new Object();
	private static Thread worker = null;
	/**
	 * The single worker; enqueue starts a new one only when this is null, which holds before the
	 * first request and after run handles a SecurityException.
	 */
	private static HttpWorker instance = null;
	/**
	 * The request being processed; null tells run to take the next one from the queue.
	 */
	private RequestSpec currentRequest = null;
	/**
	 * sendRequest replaces this with a new Packet at the start of each attempt; the same object is
	 * delivered more than once per request, first with kind 9 and then with 1 or a failure kind.
	 */
	private Packet currentResponse = null;
	/**
	 * Copied from AppConfig.compressed when the instance is built, so later config changes do not
	 * reach a running worker; it adds Accept-Encoding only to POST and GET.
	 */
	private boolean gzipEnabled = AppConfig.compressed;
	/**
	 * readResponseBody searches WML responses for this text to decide whether to resend or switch
	 * route.
	 */
	private static String wmlMarker = "\u4E2D\u56FD\u79FB\u52A8";
    /**
     * volatile so a value set by another thread is seen by the worker; sendRequest tests it
     * between blocking steps, and run resets it to false after a cancellation.
     */
    public static volatile boolean cancelled = false;
    
	public void run()
	{
		// Each pass handles at most one request; the loop is left only through the return in the
		// SecurityException handler.
		while (true)
		{
			if (this.currentRequest == null)
			{
				synchronized (HttpWorker.queueLock)
				{
					if (HttpWorker.pendingRequests.size() > 0)
					{
						// Oldest request first, so requests run in the order they were queued.
						this.currentRequest = (RequestSpec) HttpWorker.pendingRequests.firstElement();
						HttpWorker.pendingRequests.removeElementAt(0);
					}
					else
					{
						try
						{
							// wait releases queueLock until addToQueue notifies; continue then
							// re-checks the queue instead of assuming an element is there.
							HttpWorker.queueLock.wait();
							continue;
						}
						catch (InterruptedException error)
						{
							error.printStackTrace();
						}
					}
				}
			}

			try
			{
                this.sendRequest();
                // Gives other threads a turn between requests, since this thread runs at maximum
                // priority.
                Thread.yield();
			}
			catch (SecurityException error1) {
				// Clearing instance makes the next enqueue build a new worker, thread and queue;
				// this thread ends here, so only one worker runs. responseCode -1 marks that no HTTP
				// status was received.
				HttpWorker.instance = null;
                try {
                    this.currentResponse.kind = 7;
                    this.currentResponse.responseCode = -1;
                    this.currentResponse.requestCode = currentRequest.requestCode;
                    this.currentRequest.listener.deliver(this.currentResponse);
                } catch (Exception error) {
                    error.printStackTrace();
                }
                return;
            }
			catch (CancelException error) {
                System.out.println("cancel");
                try {
                    // Reset first so the flag raised for this request does not also cancel the
                    // next one.
                    cancelled = false;
                    if(HttpWorker.instance.currentResponse !=null&& HttpWorker.instance.currentRequest!=null){
                        HttpWorker.instance.currentResponse.kind = 3;
                        HttpWorker.instance.currentResponse.requestCode = HttpWorker.instance.currentRequest.requestCode;
                        HttpWorker.instance.currentRequest.listener.deliver(HttpWorker.instance.currentResponse);
                        // When a cancellation is delivered, every request still queued is dropped
                        // as well, so one cancel stops the whole backlog.
                        HttpWorker.pendingRequests.removeAllElements();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
			catch (Exception error1) {
                // responseCode -2 tells the listener this failure carried no HTTP status, unlike the
                // SecurityException case.
                error1.printStackTrace();
				try {
					this.currentResponse.kind = 2;
					this.currentResponse.responseCode = -2;
					this.currentResponse.requestCode = currentRequest.requestCode;
					this.currentRequest.listener.deliver(this.currentResponse);
				} catch (Exception error) {
					error.printStackTrace();
				}
			}
			// Runs after success, cancellation and ordinary failure alike, so the next pass takes
			// a new request from the queue.
			this.currentRequest = null;
			this.currentResponse = null;
		}
	}
	/**
	 * Makes up to 4 attempts. A ConnectionNotFoundException or IOException flips
	 * AppConfig.useGateway (when AppConfig.gatewayUrl is set), so attempts 0 and 2 use one route
	 * and attempts 1 and 3 the other. The
	 * fourth such failure is rethrown. The inner loop resends on the same attempt while
	 * readResponseBody returns true.
	 */
	private void sendRequest() throws Exception
	{
		for (int attemptCount = 0; attemptCount < 4; ++attemptCount)
		{
            try {
                // A fresh Packet per attempt keeps a retry from carrying fields left by the
                // previous attempt.
                currentResponse = new Packet();
                RequestSpec request = currentRequest;
                Packet response = currentResponse;
                
                // Placeholder only; readResponseBody or the non-200 branch replaces it before the
                // final delivery.
                response.body = new byte[1024];
                
                boolean needRead = true;
                while (needRead) {
                    
                    response.kind = 8;
                    
                    // cancelled is tested between each step that may block, so a cancel takes
                    // effect at the next step rather than during a call.
                    if (this.cancelled)throw new CancelException();
                    
                    request.url = CommonUtils.removeChar(request.url,' ');
                    
                    if (this.cancelled)throw new CancelException();
                    
                    if (AppConfig.useGateway) {
                        int ind = request.url.indexOf('/',7);
                        // The third argument asks Connector to raise timeout exceptions on this
                        // connection.
                        request.connection = (HttpConnection)Connector.open(AppConfig.gatewayUrl+request.url.substring(ind), Connector.READ_WRITE, true);
                        request.connection.setRequestProperty("X-Online-Host", request.url.substring(7, ind));
                    }else {
                        request.connection = (HttpConnection)Connector.open(request.url, Connector.READ_WRITE, true);
                        System.out.println("request.url:" + request.url);
                    }

                    if (this.cancelled)throw new CancelException();
                    
                    // Headers, method and content type are set before the body is written and the
                    // response code is read, while the connection still accepts request
                    // properties.
                    applyHeaders(request);

                    if (cancelled)throw new CancelException();
                    
                    // methodCode 1 is POST, 0 GET, 2 PUT and 3 DELETE; for any other value no
                    // method is set and nothing is written.
                    if (request.methodCode == 1) {
                        request.connection.setRequestMethod("POST");
                        request.connection.setRequestProperty("Content-Type", "text/x-json");
                        
                        if (gzipEnabled)
                            request.connection.setRequestProperty("Accept-Encoding","gzip");
                        OutputStream out = request.connection.openOutputStream();
                        if (request.body != null) {
                            out.write(request.body);
                        }
                        out.close();
                        
                    }else if (request.methodCode == 0) {
                        request.connection.setRequestMethod("GET");
                        request.connection.setRequestProperty("Content-Type", "text/x-json");
                        if (gzipEnabled)
                            request.connection.setRequestProperty("Accept-Encoding","gzip");
                        OutputStream out = request.connection.openOutputStream();
                        if (request.body != null) {
                            out.write(request.body);
                        }
                        out.close();
                    }else if (request.methodCode == 2) {
                        request.connection.setRequestMethod("PUT");
                        request.connection.setRequestProperty("Content-Type", "text/x-json");;
    
                        OutputStream out = request.connection.openOutputStream();
                        out.write(request.body);
                        out.close();
                    }else if (request.methodCode == 3) {
                        request.connection.setRequestMethod("DELETE");
                        OutputStream out = request.connection.openOutputStream();
                        out.write(request.body);
                        out.close();
                    }
    
                    if (cancelled)throw new CancelException();

                    
                    // responseCode holds the HTTP response code from here on, and requestCode carries the
                    // request's requestCode.
                    response.responseCode = request.connection.getResponseCode();
                    response.requestCode = request.requestCode;
                    if (cancelled)throw new CancelException();
                    
                    // Stored before the body is read because readResponseBody uses it for the WML
                    // check.
                    response.contentType = request.connection.getHeaderField("Content-Type");
                    
                    request.connection.getLength();
    
                    if (cancelled)throw new CancelException();
    
                    // kind 9 is delivered as soon as the status code is known, before any body is
                    // read.
                    currentResponse.kind = 9;
                    currentRequest.listener.deliver(currentResponse);
                    // Only 200 reads the body; any other status ends the loop with a fixed JSON
                    // msg body, and the final delivery is still kind 1, so listeners must check
                    // responseCode to tell success from failure.
                    if (currentResponse.responseCode == HttpConnection.HTTP_OK) {
                        needRead = readResponseBody();
                    }else {
                        needRead = false;
                        currentResponse.body = "{\"msg\":\"请求失败\"}".getBytes(RecordStoreManager.getEncodingName());
                    }
    
                    // Closing here lets a repeated pass of the inner loop open a fresh connection;
                    // the finally block covers exits by exception.
                    if (currentRequest.connection!=null) {
                        currentRequest.connection.close();
                        currentRequest.connection = null;
                    }
                }
                currentResponse.kind = 1;
                try {
                    System.out.println(new String(currentResponse.body, RecordStoreManager.getEncodingName()));
                } catch (Exception error) {}
                this.currentRequest.listener.deliver(this.currentResponse);
                System.out.println("收到数据");
                
                // Success ends all remaining attempts.
                return;
            }catch (CancelException error){
                // Rethrown so a cancellation is never retried; run's CancelException handler
                // reports it.
                throw error;                
            }catch (ConnectionNotFoundException error) {
                // With a gateway configured this toggles the route, false to true and back; with
                // gatewayUrl null or empty it forces false, so every retry goes direct.
                AppConfig.useGateway = !AppConfig.useGateway && AppConfig.gatewayUrl != null && AppConfig.gatewayUrl.length() > 0;
                if (attemptCount == 3)throw error;
            }catch (IOException error) {
                AppConfig.useGateway = !AppConfig.useGateway && AppConfig.gatewayUrl != null && AppConfig.gatewayUrl.length() > 0;
                if (attemptCount == 3)throw error;
            }catch (Exception error) {
                // Any other exception stops the attempts at once and reaches run, which delivers
                // kind 2.
                throw error;
            }finally {
                System.out.println("关闭链接");
                // Runs on every exit, including the return and each rethrow; the null checks allow
                // for the inner loop having already closed the connection.
                if (currentRequest!=null&&currentRequest.connection!=null) {
                    currentRequest.connection.close();
                    currentRequest.connection = null;
                }
            }
        }
    }
    
    /**
     * Reads the whole response into body in 1024-byte chunks and inflates it when the content
     * encoding is exactly "gzip". Returns true only for a WML response containing wmlMarker, which
     * makes sendRequest send the request again. A WML response without the marker throws
     * ConnectionNotFoundException, so sendRequest switches route. Any other response returns
     * false.
     */
    private boolean readResponseBody() throws Exception {
        InputStream input = null;
        ByteArrayOutputStream baos = null;
        try{
            // getEncoding gives the Content-Encoding header value, or null when the header is
            // absent.
            String encoding = currentRequest.connection.getEncoding();
            // The chunk buffer and the last read count live on the Packet, and readLength ends at
            // -1.
            currentResponse.readBuffer = new byte[1024];
            input = currentRequest.connection.openInputStream();
            baos  = new ByteArrayOutputStream();
            
            if (input != null) {
                // Reads until end of stream, so the body length does not depend on a
                // Content-Length header.
                while (((currentResponse.readLength=input.read(currentResponse.readBuffer))!=-1)) {
                    baos.write(currentResponse.readBuffer,0,currentResponse.readLength);
                }
            }
            System.out.println("<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>");
            System.out.println( currentResponse.readBuffer.length);
            System.out.println( currentResponse.body.length);
            currentResponse.body = baos.toByteArray();
            if (encoding!=null && encoding.compareTo("gzip")==0) {
                currentResponse.body = GzipInflater.inflate(currentResponse.body, currentResponse.body.length);
            }
            byte[] data = currentResponse.body;
            
            // a WML page without the marker text means the request did not reach the real server
            if (currentResponse.contentType != null && 
                (currentResponse.contentType.startsWith("text/vnd.wap.wml") || currentResponse.contentType.startsWith("application/vnd.wap.wmlc"))) {
                // Decodes with the platform default encoding, not RecordStoreManager's, before
                // searching for wmlMarker.
                String text = new String(data);
                if (text.indexOf(wmlMarker) == -1) {
                    throw new ConnectionNotFoundException();
                }
                return true;
            }
        }catch (Exception error) {
            throw error;
        }finally{
            // Both streams are closed even when reading or inflating throws.
            if (baos!=null) {
                baos.close();
            }
            if (input!=null) {
                input.close();
            }
        }
        // Reached for every non-WML content type, including a null one.
        return false;
    }

    /**
     * headers holds header names and values in turn: [name0, value0, name1, value1, ...]. An odd
     * last element is ignored; a length of 5 sets 2 headers.
     */
    private static void applyHeaders(RequestSpec request) throws IOException {
        // headers must not be null; an empty array sets nothing.
        if (request.headers.length <= 0)return;
        for (int i = 0; i < request.headers.length / 2; i++) {
            // i<<1 is 2*i: for length 4, i=0 sets headers[0] to headers[1] and i=1 sets headers[2]
            // to headers[3].
            request.connection.setRequestProperty(request.headers[i<<1], request.headers[(i<<1)+1]);
        }
    }
    
    /**
     * Synchronized on the class so two first calls cannot both start a worker.
     */
    public static synchronized void enqueue(RequestSpec request)
    {
        // A new instance also brings a new empty Vector, so anything left in a previous queue is
        // dropped.
        if (instance == null) {
            instance = new HttpWorker();
            pendingRequests = new Vector();
            worker = new Thread(instance);
            worker.setPriority(Thread.MAX_PRIORITY);
            worker.start();
        }
        // addToQueue appends at the end of the queue.
        addToQueue(request, -1);
    }

    private static void addToQueue(RequestSpec request, int position)
    {
        synchronized(queueLock) {
            pendingRequests.addElement(request);
            // Only one worker waits on queueLock, so notify wakes it when idle; if it is busy, the
            // request stays queued until its next pass.
            queueLock.notify();
        }
    }
}
