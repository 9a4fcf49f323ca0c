// The mraid object every ad page loads from file:///android_asset/mraid.js. The SDK calls
// fireStateChangeEvent and fireReadyEvent when the page has finished; the page calls open(url),
// which the SDK's MraidWebViewClient catches as mraid://open?url=<encoded url>.
(function () {
  var listeners = {};
  var state = "loading";

  function fire(event, args) {
    var list = listeners[event] || [];
    for (var i = 0; i < list.length; i++) {
      list[i].apply(null, args);
    }
  }

  window.mraid = {
    getState: function () { return state; },
    addEventListener: function (event, listener) {
      (listeners[event] = listeners[event] || []).push(listener);
    },
    fireStateChangeEvent: function (newState) {
      state = newState;
      fire("stateChange", [newState]);
    },
    fireReadyEvent: function () { fire("ready", []); },
    open: function (url) {
      window.location.href = "mraid://open?url=" + encodeURIComponent(url);
    }
  };
})();
