package com.samsung.android.sdk.accessory;

import android.util.Log;

import com.samsung.accessory.api.SAAdapter;

import java.util.Iterator;
import java.util.List;

final class SAAgentPeerListener implements SAAdapter.c {
   final SAAgent saAgent;

   SAAgentPeerListener(SAAgent agent) {
      this.saAgent = agent;
   }

   @Override
   public final void a(final int result, final List<SAPeerAgent> peerAgents) {
      // Without c_2 the find result is dropped. Otherwise it is posted through c_2, so
      // onFindPeerAgentResponse runs there, not on the caller's thread.
      if(this.saAgent.c_2 != null) {
         this.saAgent.c_2.post(new Runnable() {
            @Override
            public final void run() {
               SAAgent.access$5500(SAAgentPeerListener.this.saAgent);
               Iterator<SAPeerAgent> iterator;
               SAPeerAgent peerAgent;
               // A result of 0 gives one callback per peer, and none if the list is empty. Any
               // other result gives a single callback with a null peer and the raw result.
               if(result == 0) {
                  iterator = peerAgents.iterator();

                  while(iterator.hasNext()) {
                     peerAgent = iterator.next();
                     Log.i(SAAgent.a_2, "onFindPeerAgentResponse : PEER_AGENT_FOUND for service " + this.getClass().getSimpleName());
                     SAAgentPeerListener.this.saAgent.onFindPeerAgentResponse(peerAgent, 0);
                  }
               } else {
                  Log.d(SAAgent.a_2, "no matching peers found  send  null  to indicate UI");
                  SAAgentPeerListener.this.saAgent.onFindPeerAgentResponse((SAPeerAgent)null, result);
               }

            }
         });
      }

   }

   @Override
   public final void b(int status, List<SAPeerAgent> peerAgents) {
      Iterator<SAPeerAgent> iterator;
      SAPeerAgent peerAgent;
      // Unlike a, this runs on the caller's thread. Only statuses 1 and 2 reach
      // onPeerAgentUpdated; other values are ignored.
      if(status == 1) {
         iterator = peerAgents.iterator();

         while(iterator.hasNext()) {
            peerAgent = iterator.next();
            Log.i(SAAgent.a_2, "onPeerAgentUpdated : PEER_AGENT_AVAILABLE for service " + this.getClass().getSimpleName());
            this.saAgent.onPeerAgentUpdated(peerAgent, 1);
         }
      } else if(status == 2) {
         iterator = peerAgents.iterator();

         while(iterator.hasNext()) {
            peerAgent = iterator.next();
            Log.i(SAAgent.a_2, "onPeerAgentUpdated : PEER_AGENT_UNAVAILABLE for service " + this.getClass().getSimpleName());
            this.saAgent.onPeerAgentUpdated(peerAgent, 2);
         }
      }

   }
}
