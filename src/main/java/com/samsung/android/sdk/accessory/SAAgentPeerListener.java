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
      // Without the handler the find result is dropped. Otherwise it is posted through it, so
      // onFindPeerAgentResponse runs there, not on the caller's thread.
      if(this.saAgent.handler != null) {
         this.saAgent.handler.post(new Runnable() {
            @Override
            public final void run() {
               SAAgent.access$5500(SAAgentPeerListener.this.saAgent);
               Iterator<SAPeerAgent> iterator;
               SAPeerAgent peerAgent;
               // PEER_AGENT_FOUND gives one callback per peer, and none if the list is empty. Any
               // other result gives a single callback with a null peer and the raw result.
               if(result == SAAdapter.PEER_AGENT_FOUND) {
                  iterator = peerAgents.iterator();

                  while(iterator.hasNext()) {
                     peerAgent = iterator.next();
                     Log.i(SAAgent.TAG, "onFindPeerAgentResponse : PEER_AGENT_FOUND for service " + this.getClass().getSimpleName());
                     SAAgentPeerListener.this.saAgent.onFindPeerAgentResponse(peerAgent, SAAdapter.PEER_AGENT_FOUND);
                  }
               } else {
                  Log.d(SAAgent.TAG, "no matching peers found  send  null  to indicate UI");
                  SAAgentPeerListener.this.saAgent.onFindPeerAgentResponse(null, result);
               }

            }
         });
      }

   }

   @Override
   public final void b(int status, List<SAPeerAgent> peerAgents) {
      Iterator<SAPeerAgent> iterator;
      SAPeerAgent peerAgent;
      // Unlike a, this runs on the caller's thread. Only PEER_AGENT_AVAILABLE and
      // PEER_AGENT_UNAVAILABLE reach onPeerAgentUpdated; other values are ignored.
      if(status == SAAdapter.PEER_AGENT_AVAILABLE) {
         iterator = peerAgents.iterator();

         while(iterator.hasNext()) {
            peerAgent = iterator.next();
            Log.i(SAAgent.TAG, "onPeerAgentUpdated : PEER_AGENT_AVAILABLE for service " + this.getClass().getSimpleName());
            this.saAgent.onPeerAgentUpdated(peerAgent, SAAdapter.PEER_AGENT_AVAILABLE);
         }
      } else if(status == SAAdapter.PEER_AGENT_UNAVAILABLE) {
         iterator = peerAgents.iterator();

         while(iterator.hasNext()) {
            peerAgent = iterator.next();
            Log.i(SAAgent.TAG, "onPeerAgentUpdated : PEER_AGENT_UNAVAILABLE for service " + this.getClass().getSimpleName());
            this.saAgent.onPeerAgentUpdated(peerAgent, SAAdapter.PEER_AGENT_UNAVAILABLE);
         }
      }

   }
}
