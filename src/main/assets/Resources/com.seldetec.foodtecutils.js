// The CommonJS part of the com.seldetec.foodtecutils module. The native module's methods need
// nothing added in JavaScript, so the script exports nothing of its own.
module.exports = {};
