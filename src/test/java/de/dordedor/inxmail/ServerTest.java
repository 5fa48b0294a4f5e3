package de.dordedor.inxmail;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ServerTest {

	@Test
	public void startReachesThePopulatedSystemListAsTheDemo() throws Exception {
		Server server = TestServer.start();
		ListContext system = TestServer.list("system");
		assertNotNull(system);
		assertTrue(system.isSystemContext());
		assertNotNull(system.get("memberContainer"));
		assertEquals(2, ((List) Messages.get("systemAgentDescriptorList")).size());
		assertTrue(Edition.isDemo());
		assertTrue(server.getAboutText().indexOf("(DEMO)") >= 0);
	}
}
