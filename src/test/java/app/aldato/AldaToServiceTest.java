/*
 * Tests the AldaToService client produced by Stub.asInterface by pointing it at a local Binder
 * that acts as the service. That Binder checks the interface token, logs "code:argument" and
 * replies either with an exception or with code * 100 + argument. The returned numbers and the log
 * show which transaction code and argument each client method sends, and how exceptions and local
 * binders are handled.
 */
package app.aldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.Parcel;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AldaToServiceTest {
  /**
   * The interface token the client writes; enforceInterface in onTransact throws if the two
   * differ.
   */
  private static final String DESCRIPTOR = "com.enhance.gameservice.IAldaToService";

  /**
   * One entry per transaction, in the order they arrive.
   */
  private final List<String> received = new ArrayList<>();

  /** The service's side: checks the token, reads the argument, answers code * 100 + argument. */
  private final Binder service = new Binder() {
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
      data.enforceInterface(DESCRIPTOR);
      // Code 4 carries no argument, so nothing is read and 0 is logged; getStatus therefore
      // returns 400.
      int arg = code == 4 ? 0 : data.readInt();
      received.add(code + ":" + arg);
      // A negative argument makes the reply carry an exception, which the client is expected to
      // rethrow.
      if (arg < 0) {
        reply.writeException(new SecurityException("denied"));
      } else {
        reply.writeNoException();
        reply.writeInt(code * 100 + arg);
      }
      return true;
    }
  };

  @Test
  public void callsReachTheServiceOverTransact() throws Exception {
    AldaToService client = AldaToService.Stub.asInterface(service);
    assertSame(service, client.asBinder());
    // setLevel(7) is sent as code 1 with argument 7: 1 * 100 + 7 = 107.
    assertEquals(107, client.setLevel(7));
    assertEquals(202, client.getProfileValue(2));
    assertEquals(303, client.getLevel(3));
    assertEquals(400, client.getStatus());
    // The boolean travels as an int, 1 for true and 0 for false, giving 501 and 500.
    assertEquals(501, client.setEnabled(true));
    assertEquals(500, client.setEnabled(false));
    assertEquals(Arrays.asList("1:7", "2:2", "3:3", "4:0", "5:1", "5:0"), received);
  }

  @Test
  public void serviceExceptionIsRethrown() throws Exception {
    try {
      AldaToService.Stub.asInterface(service).setLevel(-1);
      fail();
    } catch (SecurityException expected) {
      assertEquals("denied", expected.getMessage());
    }
  }

  @Test
  public void localOrMissingBinderIsNotProxied() {
    // A null binder yields null rather than a client.
    assertNull(AldaToService.Stub.asInterface(null));
    AldaToService local = (AldaToService) Proxy.newProxyInstance(
        AldaToService.class.getClassLoader(), new Class<?>[] {AldaToService.class},
        (proxy, method, args) -> null);
    Binder binder = new Binder();
    // Attaching a local object under the same descriptor makes asInterface return that object
    // itself instead of wrapping the binder; the proxy's handler only needs to produce a distinct
    // object.
    binder.attachInterface(local, DESCRIPTOR);
    assertSame(local, AldaToService.Stub.asInterface(binder));
  }
}
