package contract

/** Marks a holder whose role is told by its kind tag. */
interface Tagged
